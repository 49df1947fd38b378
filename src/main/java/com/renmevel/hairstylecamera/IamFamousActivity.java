/*
 * Shows a hairstyle image over a live camera preview, lets the user switch lens and hairstyle,
 * captures photos handed to PhotoHandler, and shows the last saved picture. onCreate lays out the
 * screen, registers this activity as the preview surface's callback, then opens the back camera.
 * The preview can start only once both the camera and the surface holder exist, so openCamera and
 * surfaceCreated each call startPreview, and the later of the two actually starts it. The static
 * DrawableImage and isBackCamera keep the chosen hairstyle and lens across layout changes and
 * activity instances.
 */
package com.renmevel.hairstylecamera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

/**
 * The camera screen: shows the chosen hairstyle over the camera preview and takes the picture.
 */
public class IamFamousActivity extends Activity implements SurfaceHolder.Callback {

	public static int DrawableImage = R.drawable.i1;
	public static boolean isBackCamera = true;
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must exist before the camera opens; if the surface isn't created yet,
		// startPreview returns early and surfaceCreated starts it later.
		showCamera(null);
		openCamera(true);
	}

	@Override
	protected void onDestroy() {
		camera.release();
		super.onDestroy();
	}

	public void showCamera(View v) {
		setContentView(R.layout.main);
		((ImageView) findViewById(R.id.imageViewSkin)).setImageResource(DrawableImage);
		((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
	}

	// Opens the back or the front camera, if the device has it
	private void openCamera(boolean back) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			// Compares lens direction as booleans: back=true picks the first back-facing camera,
			// back=false the first one that isn't back-facing; with no match the current camera
			// and isBackCamera stay unchanged.
			if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) == back) {
				if (camera != null)
					camera.release();
				camera = Camera.open(i);
				isBackCamera = back;
				startPreview();
				return;
			}
		}
	}

	private void startPreview() {
		// No surface yet: surfaceCreated will start the preview.
		if (holder == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception error) {
			Log.w("error", "Preview didn't start: " + error.getMessage());
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
		camera.stopPreview();
	}

	public void takePicture(View v) {
		// the preview stops after each picture
		camera.startPreview();
		camera.takePicture(null, null, new PhotoHandler(this));
	}

	public void changeCamera(View v) {
		openCamera(!isBackCamera);
	}

	// Shows the next hairstyle, i1 after i54
	public void nextHairstyle(View v) {
		// Takes the number after the leading letter and wraps it, e.g. "i7" gives 8 and "i54"
		// gives 54 % 54 + 1 = 1; this relies on hairstyles being named i1 to i54.
		int next = Integer.parseInt(getResources().getResourceEntryName(DrawableImage).substring(1)) % 54 + 1;
		DrawableImage = getResources().getIdentifier("i" + next, "drawable", getPackageName());
		((ImageView) v).setImageResource(DrawableImage);
	}

	public void showPreview(View v) {
		// Replaces the whole view tree; going back needs showCamera, which inflates the camera
		// layout again and registers the surface callback anew.
		setContentView(R.layout.preview);
		((ImageView) findViewById(R.id.previewmagpic)).setImageBitmap(BitmapFactory.decodeFile(PhotoHandler.lastFilePath));
	}

	public void closeAd(View v) {
		// Hides the ad area and also the close button that was pressed.
		findViewById(R.id.adView).setVisibility(View.GONE);
		v.setVisibility(View.GONE);
	}
}
