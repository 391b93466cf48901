/*
 * Tests the settings screen by tapping views by their visible label and then checking the started
 * intent, a toast, the clipboard or a stored preference. Preferences are read from the same file
 * the activity writes, so stored values can be asserted directly. Several tests open the activity
 * a second time to show that a value is read back when the screen is created. Storage permission
 * is granted only in the tests that need the save-folder line or the folder chooser.
 */
package com.draretra.bonfire.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretra.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("com.draretra.bonfire", 0);
	}

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Taps the view showing the given label, as a user would. */
	static void tap(View root, String label) {
		// A missing or hidden match fails here with the label named. Idling afterwards lets posted
		// click work finish before the caller asserts.
		View view = find(root, label);
		assertTrue("no view labelled " + label, view != null && view.getVisibility() == View.VISIBLE);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search in child order that returns the first `TextView` whose text has exactly
	 * the label's characters; `contentEquals` also matches styled text.
	 */
	private static View find(View v, String label) {
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static View root(SettingActivity a) {
		return a.getWindow().getDecorView();
	}

	private static String text(SettingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent tapAndGetIntent(SettingActivity a, String label) {
		tap(root(a), label);
		// `getNextStartedActivity` removes the intent it returns, so consecutive taps each yield
		// their own intent in order.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void appInfoShowsVersionAndRamAndGpuLineOnlyWhenStored() {
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 4294967296 bytes is 4 × 1024³, shown as "4.0GB". No GPU line appears while nothing is
		// stored under `GPU_INFORMATION`.
		mem.totalMem = 4294967296L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		SettingActivity a = open();
		assertEquals("App version: 1.0\nAndroid version: " + android.os.Build.VERSION.RELEASE + "\nRAM: 4.0GB\n",
				text(a, R.id.textAppInfo));
		assertEquals(View.VISIBLE, a.findViewById(R.id.appPermissions).getVisibility());

		prefs.edit().putString("GPU_INFORMATION", "Adreno 640").commit();
		// The stored value is read when the screen opens, so a fresh screen is needed to see the
		// GPU line.
		assertTrue(text(open(), R.id.textAppInfo).endsWith("RAM: 4.0GB\nGPU: Adreno 640"));
	}

	@Test
	public void copyPutsAppInfoOnClipboardAndToasts() {
		SettingActivity a = open();
		tap(root(a), "Copy");
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text(a, R.id.textAppInfo), clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("App information copied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void spinnerPositionsAreStoredAndRestored() {
		SettingActivity a = open();
		Spinner resolution = (Spinner) a.findViewById(R.id.spinnerMaxResolution);
		Spinner format = (Spinner) a.findViewById(R.id.spinnerOutputFormat);
		// Seven resolution entries with "No limit" last, and two output formats. Selection is
		// saved from a posted callback, so the looper is idled before the preferences are read.
		assertEquals(7, resolution.getCount());
		assertEquals("No limit", resolution.getItemAtPosition(6));
		assertEquals(2, format.getCount());
		resolution.setSelection(4);
		format.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(4, prefs.getInt("max_photo_size", -1));
		assertEquals(1, prefs.getInt("output_format", -1));

		// A new screen restores both saved positions.
		SettingActivity reopened = open();
		assertEquals(4, ((Spinner) reopened.findViewById(R.id.spinnerMaxResolution)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) reopened.findViewById(R.id.spinnerOutputFormat)).getSelectedItemPosition());
	}

	@Test
	public void saveFolderShownOnlyOnceStorageIsGranted() {
		// Without the permission the line shows a prompt instead of the folder path.
		assertEquals("Please grant the storage permission.", text(open(), R.id.textSavedPath));
		grantStorage();
		assertEquals(AppUtils.getSavePath(app).getAbsolutePath(), text(open(), R.id.textSavedPath));
	}

	/** Opens the chooser (which starts at the save folder) after making the folder "sub" in it. */
	private AlertDialog openChooser(SettingActivity a) {
		File start = AppUtils.getSavePath(app);
		// Either creating the folder or finding that it already exists is accepted, since the
		// cache directory may hold it from an earlier test.
		assertTrue(new File(start, "sub").mkdirs() || new File(start, "sub").isDirectory());
		tap(root(a), "Change save folder");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(start.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.textFolderPath)).getText().toString());
		return dialog;
	}

	private static void tapFolder(AlertDialog dialog, String name) {
		ListView list = (ListView) dialog.findViewById(R.id.listFolders);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				// Clicks the entry with no row view, using the position as the id too.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + name);
	}

	@Test
	public void chooserGoesDownAndUpAndStoresTheFolderOnOk() {
		grantStorage();
		SettingActivity a = open();
		File start = AppUtils.getSavePath(app);
		AlertDialog dialog = openChooser(a);
		// Going into `sub` and back with `..` returns the shown path to the start folder; OK after
		// entering `sub` again stores it and updates both the label and `getSavePath`.
		tapFolder(dialog, "sub");
		tapFolder(dialog, "..");
		assertEquals(start.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.textFolderPath)).getText().toString());
		tapFolder(dialog, "sub");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		String chosen = new File(start, "sub").getAbsolutePath();
		assertFalse(dialog.isShowing());
		assertEquals(chosen, text(a, R.id.textSavedPath));
		assertEquals(chosen, AppUtils.getSavePath(app).getAbsolutePath());
	}

	@Test
	public void chooserCancelAndBackKeepTheFolder() {
		grantStorage();
		SettingActivity a = open();
		String before = text(a, R.id.textSavedPath);
		AlertDialog dialog = openChooser(a);
		// Closing with the negative button and cancelling the dialog both leave the label
		// unchanged and store nothing under `saved_path`.
		tapFolder(dialog, "sub");
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());

		dialog = openChooser(a);
		tapFolder(dialog, "sub");
		dialog.cancel();
		ShadowLooper.idleMainLooper();
		assertEquals(before, text(a, R.id.textSavedPath));
		assertNull(prefs.getString("saved_path", null));
	}

	@Test
	public void resetReturnsToTheDefaultFolder() {
		grantStorage();
		File defaultDir = AppUtils.getSavePath(app);
		// A custom folder is stored before the screen opens, so it is shown first and reset has
		// something to undo.
		AppUtils.storeString(app, new File(defaultDir, "other").getAbsolutePath());
		SettingActivity a = open();
		assertEquals(new File(defaultDir, "other").getAbsolutePath(), text(a, R.id.textSavedPath));
		tap(root(a), "Reset save folder");
		assertEquals(defaultDir.getAbsolutePath(), text(a, R.id.textSavedPath));
		assertEquals(defaultDir, AppUtils.getSavePath(app));
	}

	@Test
	public void moreTipsTogglesWarningAndLabelBothWays() {
		SettingActivity a = open();
		View warning = a.findViewById(R.id.textSizeMoreWarning);
		Button button = (Button) a.findViewById(R.id.buttonMoreTips);
		assertEquals(View.GONE, warning.getVisibility());
		// The same button toggles both ways, changing its label and the warning's visibility
		// together.
		tap(root(a), "More tips");
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertEquals("Less tips", button.getText().toString());
		tap(root(a), "Less tips");
		assertEquals(View.GONE, warning.getVisibility());
		assertEquals("More tips", button.getText().toString());
	}

	@Test
	public void sdCardTipToasts() {
		tap(root(open()), "Save to the SD card");
		assertEquals(app.getString(R.string.sdcard_prompt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksOpenTheirPages() {
		SettingActivity a = open();
		assertEquals("https://twitter.com/exampleaccount", tapAndGetIntent(a, "Follow on Twitter").getDataString());
		assertEquals("https://www.facebook.com/exampleaccount", tapAndGetIntent(a, "Follow on Facebook").getDataString());
		assertEquals("https://plus.google.com/+exampleaccount", tapAndGetIntent(a, "Follow on Google+").getDataString());
		assertEquals("https://sites.google.com/site/exampleapp/privacy", tapAndGetIntent(a, "Privacy policy").getDataString());
		// Without the official app installed, the link opens the web address with no target
		// package. Once the package is installed, the link switches to the `/_u/` form and is
		// addressed to that package.
		Intent instagram = tapAndGetIntent(a, "Follow on Instagram");
		assertEquals(Intent.ACTION_VIEW, instagram.getAction());
		assertEquals("https://instagram.com/exampleaccount", instagram.getDataString());
		assertNull(instagram.getPackage());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.instagram.android";
		shadowOf(app.getPackageManager()).installPackage(info);
		instagram = tapAndGetIntent(a, "Follow on Instagram");
		assertEquals("https://instagram.com/_u/exampleaccount", instagram.getDataString());
		assertEquals("com.instagram.android", instagram.getPackage());
	}

	@Test
	public void shareOpensChooserWithShareText() {
		// The chooser wraps a SEND intent carrying the share subject and body strings.
		Intent chooser = tapAndGetIntent(open(), "Share this app");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.body_share_bonfire), share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.subject_share_bonfire), share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void permissionsOpenTheAppDetailsScreen() {
		Intent intent = tapAndGetIntent(open(), "App permissions");
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals("package:" + app.getPackageName(), intent.getDataString());
	}

	@Test
	public void reviewOpensMarketAndStoresHasRated() {
		// Tapping "Rate" stores `has_rated` as true, as well as opening the store page for this
		// package.
		Intent intent = tapAndGetIntent(open(), "Rate");
		assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
		assertTrue(prefs.getBoolean("has_rated", false));
	}

	@Test
	public void removeAdsAndFeedbackOpenTheirScreens() {
		SettingActivity a = open();
		// Each button starts its screen by explicit component, so the class name is compared.
		assertEquals(AdsOptionActivity.class.getName(), tapAndGetIntent(a, "Remove ads").getComponent().getClassName());
		assertEquals(FeedbackActivity.class.getName(), tapAndGetIntent(a, "Feedback").getComponent().getClassName());
	}

	@Test
	public void backFinishes() {
		SettingActivity a = open();
		tap(root(a), "Back");
		assertTrue(a.isFinishing());
	}
}
