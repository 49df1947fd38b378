package com.renmevel.hairstylecamera;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to scan a saved picture, so that the gallery shows it.
 */
public class MediaScannerNotifier {

	public MediaScannerNotifier(Context context, String path) {
		// With null MIME types the type comes from the extension; no completion is reported.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
