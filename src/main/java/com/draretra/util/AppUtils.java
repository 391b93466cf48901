package com.draretra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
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
	/** Folder of the editor's square copies, relative to the save folder. */
	static final String THUMB_DIR = ".thumbs";
	/** Folder of the editor's temporary files, relative to the save folder. */
	static final String TEMP_DIR = ".temp";
	/** The account the settings screen's follow buttons open. */
	static final String SOCIAL_ACCOUNT = "exampleaccount";
	static final String TWITTER_PACKAGE = "com.twitter.android";
	static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	static final String INSTAGRAM_PACKAGE = "com.instagram.android";
	static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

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

	/**
	 * Reads {@code key=value} pairs joined by {@code ,}; an empty string gives an empty map.
	 */
	public static HashMap<String, String> parseMap(String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (text.isEmpty()) {
			return map;
		}
		for (String pair : text.split(",")) {
			int eq = pair.indexOf('=');
			map.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return map;
	}

	/**
	 * The date of a time in milliseconds, medium style in the default locale.
	 */
	public static String formatDate(long timeMs) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timeMs));
	}

	/**
	 * @return the device's total RAM in bytes
	 */
	public static long getTotalRam(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem;
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the account in the Twitter app when it is installed, else its web page.
	 */
	public static void openTwitter(Context context) {
		Uri uri = isInstalled(context, TWITTER_PACKAGE)
				? Uri.parse("twitter://user?screen_name=" + SOCIAL_ACCOUNT)
				: Uri.parse("https://twitter.com/" + SOCIAL_ACCOUNT);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * @return a view intent for the account's Facebook page, through the Facebook app when it is
	 *         installed
	 */
	public static Intent getFacebookIntent(Context context) {
		String page = "https://www.facebook.com/" + SOCIAL_ACCOUNT;
		if (isInstalled(context, FACEBOOK_PACKAGE)) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + page));
		}
		return new Intent(Intent.ACTION_VIEW, Uri.parse(page));
	}

	/**
	 * @return a view intent for the account's Google+ page, aimed at the Google+ app when it is
	 *         installed
	 */
	public static Intent getGooglePlusIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/+" + SOCIAL_ACCOUNT));
		if (isInstalled(context, GOOGLE_PLUS_PACKAGE)) {
			intent.setPackage(GOOGLE_PLUS_PACKAGE);
		}
		return intent;
	}

	public static boolean isInstagramInstalled(Context context) {
		return isInstalled(context, INSTAGRAM_PACKAGE);
	}

	/**
	 * @return a view intent for an Instagram profile URL, aimed at the Instagram app (whose
	 *         "_u/" link opens the profile in the app) when it is installed, else the URL itself
	 */
	public static Intent getViewIntent(PackageManager pm, String url) {
		try {
			pm.getPackageInfo(INSTAGRAM_PACKAGE, 0);
			String user = url.substring(url.lastIndexOf('/') + 1);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/" + user));
			intent.setPackage(INSTAGRAM_PACKAGE);
			return intent;
		} catch (PackageManager.NameNotFoundException e) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
	}

	/**
	 * Opens the system's details screen of this app, where its permissions are granted.
	 */
	public static void openExternal(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		context.startActivity(intent);
	}

	/**
	 * Stores the save folder chosen in the settings screen; getSavePath returns it from then on.
	 */
	public static void storeString(Context context, String path) {
		context.getSharedPreferences(PREFS, 0).edit().putString(SAVED_PATH_KEY, path).commit();
	}

	/**
	 * Forgets the chosen save folder, so getSavePath returns the default album again.
	 */
	public static void resetSavePath(Context context) {
		context.getSharedPreferences(PREFS, 0).edit().remove(SAVED_PATH_KEY).commit();
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * @return the photo's EXIF orientation (1 to 8), 0 when it has none or cannot be read
	 */
	public static int getPhotoRotation(Context context, Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	/**
	 * @return whether the photo behind the URI opens for reading
	 */
	public static boolean canLoadPhoto(Context context, Uri uri) {
		if (uri == null) {
			return false;
		}
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return in != null;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	/**
	 * @return whether the device reports OpenGL ES 2.0 or later, which the editor needs
	 */
	public static boolean isGpuSupported(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	/**
	 * @return the temporary folder, relative to the save folder
	 */
	public static String getTempDir() {
		return TEMP_DIR;
	}

	/**
	 * Creates the thumbnail folder inside the save folder.
	 */
	public static void prepareThumbDir(Context context) {
		File dir = getSavePath(context);
		if (dir != null) {
			new File(dir, THUMB_DIR).mkdirs();
		}
	}

	/**
	 * @return the thumbnail folder, relative to the save folder
	 */
	public static String getThumbDir() {
		return THUMB_DIR;
	}

	/**
	 * @return the save folder and its free space in MB, or "none" when there is no folder
	 */
	public static String getOutputInfo(Context context) {
		File dir = getSavePath(context);
		if (dir == null) {
			return "none";
		}
		return dir.getAbsolutePath() + " " + dir.getUsableSpace() / (1024 * 1024) + "MB";
	}

	/**
	 * Deletes the files left in the temporary folder of the save folder.
	 */
	public static void cleanUp(Context context) {
		File dir = getSavePath(context);
		File[] files = dir != null ? new File(dir, TEMP_DIR).listFiles() : null;
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
