/*
 * Exercises the launcher activity under Robolectric: the review bar driven by the stored saving
 * count, the settings button, picking an image or shooting a photo and handing it to the editor,
 * the save-folder error, and the storage and camera permission flows with their rationale dialogs
 * and denial toasts. Granted permissions, rationale flags and activities that answer intents are
 * set on the shadowed application and package manager, and each test builds its own activity.
 * toast() and clickDialogButton() idle the main looper so posted work has run before results are
 * read.
 */
package com.draretra.bonfire.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BonfireMainActivityTest {
    /**
     * The camera flow asks for both of these together, the edit flow only for storage.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call builds a new instance that reads the preferences as they are at that moment.
     */
    private BonfireMainActivity start() {
        return Robolectric.buildActivity(BonfireMainActivity.class).setup().get();
    }

    /**
     * Sets what shouldShowRequestPermissionRationale returns, which picks between the rationale
     * dialog or deny toast and the never-ask toast.
     */
    private void setRationale(String permission, boolean show) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The latest dialog must be an appcompat AlertDialog or the cast fails; idling afterwards lets
     * the click's follow-up run.
     */
    private void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reviewBarShowsAboveThresholdUntilRated() throws Exception {
        // With no saving count stored the bar stays hidden; a count of 1 is enough to show it.
        assertEquals(View.INVISIBLE, start().findViewById(R.id.reviewBar).getVisibility());
        app.getSharedPreferences("com.draretra.bonfire", 0).edit().putInt("saving_count", 1).commit();
        BonfireMainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reviewBar).getVisibility());

        // no store app answers: the web page opens instead, and the rating is kept
        shadowOf(app).checkActivities(true);
        answer(new ComponentName("web", "Browser"), filter(Intent.ACTION_VIEW, "http"));
        activity.onReviewMe(null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), web.getDataString());
        // A fresh start hides the bar although saving_count is still 1.
        assertEquals(View.INVISIBLE, start().findViewById(R.id.reviewBar).getVisibility());
    }

    @Test
    public void settingsButtonOpensSettings() {
        BonfireMainActivity activity = start();
        activity.onButtonSettings(null);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editPicksAnImageAndOpensTheEditor() {
        // Storage is already granted, so the click goes straight to the picker with no dialog or
        // request.
        shadowOf(app).grantPermissions(STORAGE);
        BonfireMainActivity activity = start();
        activity.findViewById(R.id.button_edit).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Picking uses request code 0, the same code the storage permission request uses.
        assertEquals(0, pick.requestCode);

        Uri photo = Uri.parse("content://media/photo/7");
        // receiveResult routes the result back through onActivityResult with the pick's request
        // code.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, edit.getAction());
        assertEquals(photo, edit.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cameraShootsIntoTheSaveFolderAndOpensTheEditor() throws Exception {
        shadowOf(app).grantPermissions(CAMERA, STORAGE);
        // Registers a camera so the capture intent resolves.
        answer(new ComponentName("cam", "Camera"), filter(MediaStore.ACTION_IMAGE_CAPTURE, null));
        ActivityController<BonfireMainActivity> controller = Robolectric.buildActivity(BonfireMainActivity.class).setup();
        controller.get().findViewById(R.id.button_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Shooting uses request code 1, the same code as the camera permission request.
        assertEquals(1, shot.requestCode);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file exists before the camera runs, created empty in the save folder.
        assertTrue(new File(output.getPath()).isFile());

        // the system may destroy the launcher while the camera is in front
        BonfireMainActivity activity = controller.recreate().get();

        // The OK result carries no data, so the output URI handed to the editor must have survived
        // recreate().
        shadowOf(activity).clearNextStartedActivities();
        // A cancelled shot opens nothing.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(output, shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingSaveFolderWarns() throws Exception {
        // The temp path is a regular file, so a folder beneath it cannot be made, getSavePath
        // returns null and the album cannot be set up.
        File blocker = File.createTempFile("blocker", null);
        app.getSharedPreferences("com.draretra.bonfire", 0).edit()
                .putString("saved_path", new File(blocker, "album").getPath()).commit();
        // Calls pickImage directly, skipping the permission check.
        start().pickImage();
        assertEquals(app.getString(R.string.error_setup_album), toast());
    }

    @Test
    public void storageRationaleOkAsksAgainAndCancelDenies() {
        // With the rationale flag on, the click shows a dialog instead of requesting at once.
        setRationale(STORAGE, true);
        BonfireMainActivity activity = start();
        activity.findViewById(R.id.button_edit).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // OK on the dialog requests storage with code 0.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.findViewById(R.id.button_edit).performClick();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.edit_deny), toast());
    }

    @Test
    public void cameraRationaleOkAsksAgainAndCancelDenies() {
        setRationale(CAMERA, true);
        BonfireMainActivity activity = start();
        activity.findViewById(R.id.button_camera).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // The camera request asks for camera and storage together.
        assertEquals(2, request.requestedPermissions.length);

        activity.findViewById(R.id.button_camera).performClick();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.camera_deny), toast());
    }

    @Test
    public void systemRequestResultsRouteToPickDeniedOrNeverAsk() {
        BonfireMainActivity activity = start();
        activity.findViewById(R.id.button_edit).performClick();
        // Without a rationale the click requests directly and no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        String[] storage = {STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // A denial with the rationale flag off is read as never-ask; with it on, as a plain deny;
        // a grant opens the picker.
        activity.onRequestPermissionsResult(0, storage, denied);
        assertEquals(app.getString(R.string.edit_never_ask), toast());
        setRationale(STORAGE, true);
        activity.onRequestPermissionsResult(0, storage, denied);
        assertEquals(app.getString(R.string.edit_deny), toast());
        activity.onRequestPermissionsResult(0, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        setRationale(STORAGE, false);
        String[] camera = {CAMERA, STORAGE};
        // One denied permission is enough: camera denied while storage is granted still gives the
        // never-ask toast, as the rationale flag is off.
        activity.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.camera_never_ask), toast());
        setRationale(CAMERA, true);
        // Once CAMERA's rationale flag is on, the same denial becomes a plain deny.
        activity.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.camera_deny), toast());
    }

    /**
     * Adds the activity and its filter so the package manager resolves matching intents to it.
     */
    private void answer(ComponentName component, IntentFilter filter) throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents started by an activity carry the default category, so a filter without
        // it would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null scheme leaves an action-only filter, which matches the capture intent that has no
        // data.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }
}
