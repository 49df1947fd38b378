package com.renmevel.hairstylecamera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device: hands the jpeg callback the JPEG bytes set on it.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

	public static byte[] jpeg;
	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
		// Only jpegCallback runs, at once; Android calls callbacks asynchronously.
		jpegCallback.onPictureTaken(jpeg, camera);
	}
}
