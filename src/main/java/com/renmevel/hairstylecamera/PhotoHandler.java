/*
 * Turns a captured camera frame into a saved picture. onPictureTaken decodes the JPEG bytes and
 * passes them to addWatermark, which rotates the image, mirrors it for the front camera, scales it
 * and overlays a drawable. The result is then written to the public Pictures directory and
 * registered with the media scanner. addWatermark reads the camera flag and drawable id from
 * IamFamousActivity, and lastFilePath is shared statically.
 */
package com.renmevel.hairstylecamera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler implements Camera.PictureCallback { 

	private final Context context;
	/**
	 * Stays null until the first picture is written successfully.
	 */
	public static String lastFilePath = null;
	private final Activity activity;

	public PhotoHandler(Activity activity) { 
		context = activity.getApplicationContext();
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		File pictureFileDir = getDir();

		// mkdirs runs only when the directory is missing; if it also fails, the method returns
		// before any bitmap is decoded.
		if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {

			Toast.makeText(context, "Can't create directory to save image.", Toast.LENGTH_LONG).show();
			return;

		} 

		Bitmap bitmapPicture = BitmapFactory.decodeByteArray(data, 0,data.length);

		// addWatermark recycles the decoded bitmap, so only the returned bitmap may be used
		// afterwards.
		bitmapPicture = addWatermark(context.getResources(), bitmapPicture, IamFamousActivity.DrawableImage);
		
		try {

			//generate the file path
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = dateFormat.format(new Date() );
			// With second resolution, names are IAmFamous_ plus 14 digits plus .jpg.
			String photoFile = "IAmFamous_" + date + ".jpg";
			String filename = pictureFileDir.getPath() + File.separator + photoFile;
			File pictureFile = new File(filename);

			//save the file
			try (FileOutputStream out = new FileOutputStream(pictureFile)) {
				// compress reports failure by returning false, so throwing routes it to the same
				// catch as stream errors.
				if (!bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 90, out))
					throw new IOException("Can't write " + filename);
				out.flush();
			}

			// Set only once the file is written, so it never points to a missing or broken picture.
			lastFilePath = filename;
			//register the file with the media scanner
			new MediaScannerNotifier(context, lastFilePath);

		} catch (Exception error) {
			Log.w("error", "Picture didn't save: " + error.getMessage());
			Toast.makeText(context, "Can't save image.", Toast.LENGTH_LONG).show();
		}

		// Runs whether or not the save succeeded.
		bitmapPicture.recycle();
	}
	
	public static Bitmap addWatermark(Resources res, Bitmap src, int watermark) {
	    int w = src.getWidth();
	    // The output size is fixed, so the aspect ratio is not kept: a rotated 1080x1920 image is
	    // scaled by 640/1080 across and 850/1920 down.
	    int canvasWidth = 640;
	    int canvasHeight = 850;
	    Bitmap result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	    Canvas canvas = new Canvas(result);
	    
	    Matrix mat = new Matrix();

        // Back camera frames turn 90 degrees clockwise, front camera frames 90 counterclockwise.
        if(IamFamousActivity.isBackCamera) 
        	mat.postRotate(90);
        else 
        	mat.postRotate(-90);
        Bitmap bMapRotate = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mat, true); 
        
        if(!IamFamousActivity.isBackCamera) {
	        // Mirror the front camera image horizontally
	        Matrix mat2 = new Matrix();
			mat2.setScale(-1, 1);
			mat2.postTranslate(w, 0);
	        Bitmap rotated = bMapRotate;
	        bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0, bMapRotate.getWidth(), bMapRotate.getHeight(), mat2, true); 
	        rotated.recycle();
        }
        
        
        Rect srcR = new Rect(0, 0, bMapRotate.getWidth(), bMapRotate.getHeight());
	    Rect destR = new Rect(0, 0, canvasWidth, canvasHeight);
	    canvas.drawBitmap(bMapRotate, srcR, destR, paint);
	    // Both inputs are recycled here, so callers must not use src after this call.
	    src.recycle();
	    bMapRotate.recycle();
	    
	    Bitmap bMapWatermark = BitmapFactory.decodeResource(res, watermark);
	    Rect srcWatermark = new Rect(0, 0, bMapWatermark.getWidth(), bMapWatermark.getHeight());
	    // The watermark is stretched over the whole 640x850 canvas, on top of the photo.
	    canvas.drawBitmap(bMapWatermark, srcWatermark, destR, paint);
	    bMapWatermark.recycle();
	    return result;
	}
	
	private File getDir() {
		
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}
	
	
	
	
}
