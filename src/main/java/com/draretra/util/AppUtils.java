package com.draretra.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: the save folder and the files in it.
 */
public class AppUtils {

	/** The preferences file every screen reads. */
	static final String PREFS = "com.draretra.bonfire";
	/** Key of the save folder chosen in the settings screen. */
	static final String SAVED_PATH_KEY = "saved_path";
	/** The default save folder, inside the device's pictures directory. */
	static final String ALBUM_NAME = "Bonfire";

	/**
	 * Nothing is held per activity; kept as the activities' release point.
	 */
	public static void release(Activity activity) {
	}

	/**
	 * @return the save folder (the stored one, else the album in the pictures directory), created
	 *         if needed; null when it cannot be set up
	 */
	public static File getSavePath(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
		String stored = prefs.getString(SAVED_PATH_KEY, null);
		File dir = stored != null ? new File(stored)
				: new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	/**
	 * A new, empty JPEG file in the save folder for the camera to write.
	 */
	public static File createImageFile(Context context) throws IOException {
		File dir = getSavePath(context);
		if (dir == null) {
			throw new IOException("no save folder");
		}
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return File.createTempFile("IMG_" + stamp + "_", ".jpg", dir);
	}
}
