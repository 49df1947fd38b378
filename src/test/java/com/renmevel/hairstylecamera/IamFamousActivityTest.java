/*
 * Robolectric tests drive the activity through its buttons and check saved photos pixel by pixel.
 * setUp resets the static state that outlives a test, registers a back (0) and a front (1) camera,
 * and gives the camera shadow a 160×120 JPEG of four coloured quarters, so the turn and mirroring
 * of the saved 640×850 picture can be read from the colour at each quarter's centre. A hairstyle
 * is recognised by the colour of its top-left pixel, expected as a band at the top of the saved
 * picture.
 */
package com.renmevel.hairstylecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test uses ShadowCameraDevice, so takePicture hands the prepared JPEG straight to the jpeg
 * callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraDevice.class)
public class IamFamousActivityTest {

	private IamFamousActivity activity;

	@Before
	public void setUp() {
		// Static fields keep their values between tests, so earlier tests would otherwise leak a
		// path, hairstyle or lens.
		PhotoHandler.lastFilePath = null;
		IamFamousActivity.DrawableImage = R.drawable.i1;
		IamFamousActivity.isBackCamera = true;
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		// a landscape picture: red, green on top, blue, yellow below
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		for (int q = 0; q < 4; q++) {
			Paint paint = new Paint();
			paint.setColor(colors[q]);
			// Quarter q sits at column q % 2 and row q / 2, e.g. q = 3 fills x 80..160, y 60..120
			// with yellow at the bottom right.
			canvas.drawRect(q % 2 * 80, q / 2 * 60, q % 2 * 80 + 80, q / 2 * 60 + 60, paint);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG stays lossy even at quality 100, which is why assertColor allows some error.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		ShadowCameraDevice.jpeg = out.toByteArray();
		activity = Robolectric.setupActivity(IamFamousActivity.class);
	}

	// Presses capture (0), switch (1) or preview (2)
	private void press(int button) {
		((ViewGroup) activity.findViewById(R.id.bottom_view)).getChildAt(button).performClick();
	}

	private int band(int hairstyle) {
		return BitmapFactory.decodeResource(activity.getResources(), hairstyle).getPixel(0, 0);
	}

	private static void assertColor(int expected, int actual) {
		// Sums the channel differences, e.g. expected red (255,0,0) against (230,20,10) gives 25 +
		// 20 + 10 = 55, under 60, so it passes.
		int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual), off < 60);
	}

	// Checks the saved picture: the hairstyle's band on top, then its quarters left to right, top to bottom
	private void assertPicture(int hairstyle, int... quarters) {
		Bitmap saved = BitmapFactory.decodeFile(PhotoHandler.lastFilePath);
		assertEquals(640, saved.getWidth());
		assertEquals(850, saved.getHeight());
		assertColor(band(hairstyle), saved.getPixel(320, 40));
		for (int q = 0; q < 4; q++)
			assertColor(quarters[q], saved.getPixel(160 + q % 2 * 320, 320 + q / 2 * 320));
	}

	@Test
	public void captureSavesTurnedPictureWithHairstyle() {
		press(0);
		File saved = new File(PhotoHandler.lastFilePath);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
		assertTrue(saved.getName(), saved.getName().matches("IAmFamous_\\d{14}\\.jpg"));
		// Source red, green / blue, yellow ends up blue, red / yellow, green: the picture is
		// turned a quarter clockwise.
		assertPicture(R.drawable.i1, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(PhotoHandler.lastFilePath));
	}

	@Implements(Environment.class)
	public static class ShadowBlockedStorage {
		/**
		 * Read by the shadow below; each test sets it before pressing capture.
		 */
		static File pictures;
		@Implementation
		protected static File getExternalStoragePublicDirectory(String type) {
			return pictures;
		}
	}

	@Test
	@Config(shadows = { ShadowCameraDevice.class, ShadowBlockedStorage.class })
	public void captureThatCannotBeSavedShowsToast() throws Exception {
		// Pictures is a file: no picture can be written into it, nor a folder made inside it
		ShadowBlockedStorage.pictures = File.createTempFile("storage", null);
		press(0);
		assertEquals("Can't save image.", ShadowToast.getTextOfLatestToast());
		// A path under a regular file cannot be created as a folder, which triggers the other
		// error message.
		ShadowBlockedStorage.pictures = new File(ShadowBlockedStorage.pictures, "Pictures");
		press(0);
		assertEquals("Can't create directory to save image.", ShadowToast.getTextOfLatestToast());
		// Neither failed capture records a path.
		assertNull(PhotoHandler.lastFilePath);
	}

	@Test
	public void tapOnHairstyleShowsNext() {
		ImageView skin = activity.findViewById(R.id.imageViewSkin);
		skin.performClick();
		assertEquals(R.drawable.i2, IamFamousActivity.DrawableImage);
		assertEquals(band(R.drawable.i2), ((BitmapDrawable) skin.getDrawable()).getBitmap().getPixel(0, 0));
		press(0);
		assertPicture(R.drawable.i2, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
		// From i2, 53 more taps pass i54 and wrap to i1.
		for (int i = 0; i < 53; i++)
			skin.performClick();
		assertEquals(R.drawable.i1, IamFamousActivity.DrawableImage);
	}

	@Test
	public void frontCameraPictureIsTurnedBackAndMirrored() {
		press(1);
		assertFalse(IamFamousActivity.isBackCamera);
		// Camera 1 is the front-facing one registered in setUp.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		press(0);
		// Compared with the back-camera result, the top and bottom rows are swapped.
		assertPicture(R.drawable.i1, Color.YELLOW, Color.GREEN, Color.BLUE, Color.RED);
	}

	@Test
	public void previewShowsLastPicture() {
		press(0);
		press(2);
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.previewmagpic)).getDrawable()).getBitmap();
		assertEquals(640, shown.getWidth());
		assertEquals(850, shown.getHeight());
		// This button returns to the camera layout, so the preview surface exists again.
		activity.findViewById(R.id.previewbutton).performClick();
		assertNotNull(activity.findViewById(R.id.camera_preview));
	}

	@Test
	public void closeAdHidesAdArea() {
		View close = activity.findViewById(R.id.closeadBtn);
		// One tap on the close button hides the ad area and the button itself.
		close.performClick();
		assertEquals(View.GONE, close.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
	}
}
