/*
 * Drives the photo editor activity under Robolectric, started through the base class from a SEND
 * intent, and checks what it shows, toasts, posts to its editor and stores. Most tests work with
 * the editor still on its splash, so it reports busy. `startReady` instead loads the icon and
 * preset tables, marks the editor ready and moves the activity to state 1, which builds the effect
 * list. UI work is posted to the main looper, so each tap or state change is followed by `idle()`
 * before asserting. Requests sent to the editor are read back from the fragment's queued runnables
 * by reflection, and logged events come from the shadow log.
 */
package com.draretra.bonfire.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;
import com.draretra.bonfire.ExportRequest;
import com.draretra.bonfire.ImageResult;
import com.draretra.bonfire.effect.FilterPresets;
import com.draretra.bonfire.effect.FilterRegistry;
import com.draretra.bonfire.effect.IconRegistry;
import com.draretra.bonfire.page.RawImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditPhotoActivityTest extends EditorTestBase {

    /**
     * Resolves a resource id through the application, so expected texts come from the same
     * resources the activity uses rather than from literals.
     */
    private String string(int id) {
        return app.getString(id);
    }

    /**
     * Collects the message of each log line written under that tag, in log order; callers only
     * test membership with `contains`, so order and duplicates do not matter.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    /** The tables the effect list shows, loaded as the editor's game loads them. */
    private static void loadTables() {
        // `IconRegistry.icons` and `FilterPresets.presetsByCategory` are static, and the list
        // tests read them directly to know how many rows to expect and which preset comes first.
        I18NBundle bundle = I18NBundle.createBundle(Gdx.files.internal("data/i18n/bonfire"));
        IconRegistry.load(bundle);
        FilterPresets.loadPresets(bundle);
    }

    /** A field of the last task posted to the editor. */
    private static <T> T posted(EditPhotoActivity activity, String name) {
        // The field is read by reflection, with its type inferred from the caller's target, so a
        // wrong name or type fails only when the test runs.
        return ReflectionHelpers.getField(fragment(activity).getRunnables().peek(), name);
    }

    /** The request the last task posted to the editor carries. */
    private static ExportRequest sent(EditPhotoActivity activity) {
        // The request under `payload` carries the effect id as `path` and the flip marker as
        // `flag`; the tests below check both.
        return posted(activity, "payload");
    }

    /** Started with the effect list built and the editor past its splash. */
    private EditPhotoActivity startReady() {
        // The tables are loaded after start and before state 1, so they are in place when the list
        // is built. Setting `ready` lets the splash-bound editor stop reporting busy, and `idle`
        // lays out the list so view holders exist for the callers.
        EditPhotoActivity activity = start(photo);
        loadTables();
        editor(activity).ready = true;
        activity.setState(1);
        idle();
        return activity;
    }

    @Test
    public void opensWithThePhoto() {
        EditPhotoActivity activity = start(photo);
        assertFalse(activity.isFinishing());
        assertTrue(fragment(activity).getView().isAttachedToWindow());
        // The editor never leaves its splash here, so it stays busy and the apply button starts
        // disabled.
        assertTrue(editor(activity).isBusy());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertFalse(activity.findViewById(R.id.button_apply).isEnabled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // billing unavailable, then both interstitials answer no fill
        List<String> events = events();
        assertTrue(events.toString(), events.contains("Status = -2"));
        assertTrue(events.toString(), events.contains("FanError {Param0=No Fill}"));
        assertTrue(events.toString(), events.contains("Admob error : 3"));
    }

    @Test
    public void withoutStoragePermissionToastsAndFinishes() {
        // Permission is denied before start because the check runs during activity setup.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditPhotoActivity activity = start(photo);
        assertEquals(string(R.string.please_grant_storage_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadablePhotoToastsAndFinishes() {
        // This file is never written, so loading fails at startup rather than later.
        EditPhotoActivity activity = start(new File(app.getCacheDir(), "missing.png"));
        assertEquals(string(R.string.could_not_load_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutGles2Warns() {
        // Reports a version below the 0x20000 that the base class sets; it must be set before
        // start, because the warning appears during startup.
        setGles(0x10000);
        start(photo);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.GPU_feature_unsupported), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void buttonsWhileBusyToastBusy() {
        EditPhotoActivity activity = start(photo);
        // The toast is reset before each click so that every assertion sees the toast of that
        // button alone, not one left from the previous button.
        for (int id : new int[] {R.id.button_apply, R.id.button_reload, R.id.button_reset, R.id.button_save_share}) {
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertEquals(string(R.string.busy_prompt), ShadowToast.getTextOfLatestToast());
        }
        // A size of 0 shows that none of the refused taps queued a task for the editor.
        assertEquals(0, fragment(activity).getRunnables().size);
    }

    @Test
    public void backWithoutEditsFinishes() {
        EditPhotoActivity activity = start(photo);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Applying `tone.c1` through `onClick` leaves an unsaved edit, so back prompts instead of
     * finishing. Each call starts a fresh activity, so the three branches below share no dialog or
     * edit state.
     */
    private EditPhotoActivity backAfterAnEdit() {
        EditPhotoActivity activity = startReady();
        activity.onClick(FilterRegistry.getFilterEntry("tone.c1"));
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.back_prompt), shadowOf(dialog).getMessage().toString());
        return activity;
    }

    @Test
    public void backWithUnsavedEditsPrompts() {
        EditPhotoActivity activity = backAfterAnEdit();
        // Positive keeps the user in the editor and closes the prompt; negative and cancel both
        // finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        activity = backAfterAnEdit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        activity = backAfterAnEdit();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scaledImageFitsTheSideAndCarriesTheExifOrientation() throws Exception {
        // A 40×20 JPEG with orientation tag 6 is scaled to a longest side of 10, giving 10×5 with
        // the 2:1 ratio kept. Width stays larger than height, so the orientation is reported, not
        // applied to the pixels.
        File jpeg = writePhoto("photo.jpg", 40, 20, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        RawImage image = start(jpeg).getScaledImage(10);
        assertEquals(10, image.width);
        assertEquals(5, image.height);
        assertEquals(6, image.orientation);
        // Four bytes per pixel: 10 × 5 × 4 = 200.
        assertEquals(10 * 5 * 4, image.pixels.capacity());
        // the magenta photo, whichever of red and blue the host stores first
        assertTrue((image.pixels.get(0) & 0xFF) > 200 && (image.pixels.get(1) & 0xFF) < 50 && (image.pixels.get(2) & 0xFF) > 200);
    }

    @Test
    public void scaledImageIsNullForAMissingOrUndecodablePhoto() throws Exception {
        EditPhotoActivity activity = start(photo);
        // `photoUri` is replaced after start, so each `getScaledImage` call decodes whatever the
        // field holds at that moment.
        activity.photoUri = Uri.fromFile(new File(app.getCacheDir(), "gone.png"));
        assertNull(activity.getScaledImage(10));
        File junk = new File(app.getCacheDir(), "junk.png");
        // These bytes make a file that exists but does not decode, a null case separate from the
        // missing file above.
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        activity.photoUri = Uri.fromFile(junk);
        assertNull(activity.getScaledImage(10));
    }

    /**
     * Decodes from an in-memory copy. When given, `options` receives `outMimeType` as a side
     * effect; null options are allowed.
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    @Test
    public void writesJpegOrPng() throws IOException {
        EditPhotoActivity activity = start(photo);
        // Six pixels fill a 3×2 image. The index into `types` is the format argument: 0 writes
        // JPEG and 1 writes PNG.
        int[] pixels = new int[6];
        java.util.Arrays.fill(pixels, Color.BLUE);
        String[] types = {"image/jpeg", "image/png"};
        for (int format = 0; format < 2; format++) {
            File out = new File(app.getCacheDir(), "out" + format);
            activity.writeArgbImage(pixels, 3, 2, out.getPath(), format);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap written = decode(out, options);
            assertEquals(types[format], options.outMimeType);
            assertEquals(3, written.getWidth());
            assertEquals(2, written.getHeight());
        }
        // The exact colour is checked only on the PNG output (format 1), since JPEG compression is
        // lossy.
        assertEquals(Color.BLUE, decode(new File(app.getCacheDir(), "out1"), null).getPixel(2, 1));
    }

    @Test
    public void stateOneBuildsTheListAndATapSendsTheEffect() {
        EditPhotoActivity activity = startReady();
        RecyclerView list = activity.findViewById(R.id.effectList);
        // Before any group is opened there is one row per icon group, and row 0 is the orientation
        // group.
        assertEquals(IconRegistry.icons.size(), list.getAdapter().getItemCount());
        RecyclerView.ViewHolder group = list.findViewHolderForAdapterPosition(0);
        assertEquals(IconRegistry.icons.get("orientation").label, ((TextView) group.itemView.findViewById(android.R.id.text1)).getText().toString());

        // Tapping the group opens it, so its presets follow from position 1; the first one must
        // have a title, an icon and a hidden selector.
        group.itemView.performClick();
        idle();
        String first = FilterPresets.presetsByCategory.get("orientation").get(0);
        View child = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(FilterRegistry.getFilterEntry(first).title, ((TextView) child.findViewById(android.R.id.text1)).getText().toString());
        assertNotNull(((ImageView) child.findViewById(R.id.image)).getDrawable());
        assertEquals(View.INVISIBLE, child.findViewById(R.id.selector).getVisibility());

        // Tapping a preset sends its id as the request path and shows its selector.
        child.performClick();
        idle();
        assertEquals(first, sent(activity).path);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selector).getVisibility());
    }

    @Test
    public void onlyTheFourFlipsAndTurnsCarryTheFlipFlag() {
        EditPhotoActivity activity = startReady();
        // Only these four ids send `flag` as true; `rotate180` and a tone effect send false.
        String[] flips = {"orientation.fliphorizontal", "orientation.flipvertical", "orientation.rotate90", "orientation.rotate270"};
        for (String id : flips) {
            activity.onClick(FilterRegistry.getFilterEntry(id));
            assertTrue(id, sent(activity).flag);
            // Without this the editor stays busy after the click, so the next effect would not be
            // sent.
            editor(activity).endBusy(); // as the render thread does once the task has run
        }
        for (String id : new String[] {"orientation.rotate180", "tone.c1"}) {
            activity.onClick(FilterRegistry.getFilterEntry(id));
            assertFalse(id, sent(activity).flag);
            editor(activity).endBusy();
        }
    }

    @Test
    public void progressAndApplyFollowTheEngineStates() {
        EditPhotoActivity activity = start(photo);
        View progress = activity.findViewById(R.id.progressBar);
        View apply = activity.findViewById(R.id.button_apply);
        // Observed mapping: 6 shows the progress bar and 2 hides it; 3 enables apply at full
        // alpha, and 4 disables it and dims it to 0.4.
        activity.setState(6);
        idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        activity.setState(2);
        idle();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        activity.setState(3);
        idle();
        assertTrue(apply.isEnabled());
        assertEquals(1.0f, apply.getAlpha(), 0);
        activity.setState(4);
        idle();
        assertFalse(apply.isEnabled());
        assertEquals(0.4f, apply.getAlpha(), 0);
    }

    @Test
    public void applyPostsTwoAndClearsTheSelectionAndResetSendsNormal() {
        EditPhotoActivity activity = startReady();
        // State 3 enables apply before the group and its first preset are tapped.
        activity.setState(3);
        RecyclerView list = activity.findViewById(R.id.effectList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        editor(activity).endBusy(); // as the render thread does once the task has run
        View apply = activity.findViewById(R.id.button_apply);
        apply.performClick();
        idle();
        // Applying queues a task whose `taskType` is 2, disables apply again and hides the
        // selector of the applied preset.
        assertEquals(2, (int) posted(activity, "taskType"));
        assertFalse(apply.isEnabled());
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selector).getVisibility());
        editor(activity).endBusy();
        activity.findViewById(R.id.button_reset).performClick();
        // Reset, clicked once the editor is free again, sends `orientation.normal`.
        assertEquals("orientation.normal", sent(activity).path);
    }

    /** Records the files the media scanner is asked to scan. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so it is cleared at the start of the test that uses it. It is synchronized
         * because the test thread polls it while the entry is added from elsewhere, as the sleep
         * loop below shows.
         */
        static final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(method + " " + arg);
            return new Bundle();
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * `ImageResult` is built through its declared (String, String) constructor, with access checks
     * off, from the file path and the square path.
     */
    static ImageResult result(File file, File square) throws Exception {
        Constructor<ImageResult> make = ImageResult.class.getDeclaredConstructor(String.class, String.class);
        make.setAccessible(true);
        return make.newInstance(file.getPath(), square.getPath());
    }

    @Test
    public void savedScansCountsAndOpensTheShareDialog() throws Exception {
        MediaProvider.scanned.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        EditPhotoActivity activity = start(photo);
        // Message 5 with a result counts the save (`saving_count` goes from 0 to 1), shows the
        // share dialog under tag `SHARE` and asks for a media scan.
        activity.sendMessage(5, result(photo, photo));
        idle();
        assertEquals(1, app.getSharedPreferences("com.draretra.bonfire", 0).getInt("saving_count", 0));
        ShareDialogFragment share = (ShareDialogFragment) activity.getFragmentManager().findFragmentByTag("SHARE");
        assertTrue(share.getDialog().isShowing());
        // The scan arrives asynchronously, so this waits up to 100 × 50 ms = 5 s for it.
        for (int i = 0; i < 100 && MediaProvider.scanned.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The canonical path is compared because the activity reports the resolved path, which can
        // differ from the cache path as built.
        assertEquals(Collections.singletonList("scan_file " + photo.getCanonicalPath()), MediaProvider.scanned);
    }

    @Test
    public void loadFailureFinishesAndOutOfMemoryWarns() {
        EditPhotoActivity activity = start(photo);
        // State 9 is checked first because it only toasts and keeps the activity; state 8 toasts
        // and finishes.
        activity.setState(9);
        idle();
        assertEquals(string(R.string.out_of_memory_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.setState(8);
        idle();
        assertEquals(string(R.string.could_not_load_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maxPhotoSizeMapsTheStoredIndex() {
        EditPhotoActivity activity = start(photo);
        // Stored indices 0 to 7 map to these values. Index 6 is the last of the settings spinner's
        // seven entries, labelled "No limit" there, and maps to -1; index 7 lies past that spinner
        // and maps to 0.
        int[] sizes = {2048, 3200, 4096, 5120, 6144, 7200, -1, 0};
        for (int index = 0; index < sizes.length; index++) {
            app.getSharedPreferences("com.draretra.bonfire", 0).edit().putInt("max_photo_size", index).commit();
            assertEquals(sizes[index], activity.getMaxPhotoSize());
        }
    }

    @Test
    public void withBillingUnavailableSavingRequestsTheBanner() {
        EditPhotoActivity activity = start(photo);
        // Ready without `setState` is enough to keep the save tap from being refused as busy. The
        // banner is created during the click, before `idle`, and its load fails once the looper
        // runs.
        editor(activity).ready = true;
        activity.findViewById(R.id.button_save_share).performClick();
        assertNotNull(activity.getBannerAd());
        idle();
        assertFalse(activity.isBannerLoaded());
        assertTrue(events().contains("Admob B load error : 3"));
    }
}
