package com.draretra.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Adds one saved file to the media store: connects to the media scanner, scans the file, then
 * disconnects. Creating the object starts the scan.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private final MediaScannerConnection connection;
	private final File file;

	public MediaScanner(Context context, File file) {
		this.file = file;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}
}
