/*
 * Robolectric tests of the share dialog the photo editor opens once a save finishes. Each test
 * registers fake share targets with the shadow package manager, writes a 20 by 20 PNG as the
 * square copy and starts the editor on the inherited photo; open() then delivers the save result
 * and runs the looper so the fragment tagged SHARE can be found. Assertions read the dialog's two
 * grids through their adapters, tap items to catch the started intent, and read what the fragment
 * leaves in the activity's private preferences after it is dismissed and the looper idles.
 */
package com.draretra.bonfire.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareDialogFragmentTest extends EditorTestBase {
    /**
     * Full activity class names: addTarget takes everything before the last dot as the package, so
     * INSTAGRAM is registered under com.instagram.android.activity, as the tap test expects.
     */
    private static final String INSTAGRAM = "com.instagram.android.activity.ShareHandlerActivity";
    private static final String TWITTER = "com.twitter.android.composer.ComposerActivity";
    private static final String WHATSAPP = "com.whatsapp.ContactPicker";

    private EditPhotoActivity activity;
    private File square;

    private void addTarget(String className) throws Exception {
        ComponentName component = new ComponentName(className.substring(0, className.lastIndexOf('.')), className);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private SharedPreferences activityPrefs() {
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    /** Saves a photo as the editor does, which opens the share dialog. */
    private ShareDialogFragment open() throws Exception {
        // Message 5 carries the saved photo and its square copy; idle() lets the fragment
        // transaction commit, without which the tag lookup would return null.
        activity.sendMessage(5, EditPhotoActivityTest.result(photo, square));
        idle();
        return (ShareDialogFragment) activity.getFragmentManager().findFragmentByTag("SHARE");
    }

    private static GridView grid(ShareDialogFragment share, int id) {
        return (GridView) share.getDialog().findViewById(id);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ResolveInfo) adapter.getItem(i)).activityInfo.name);
        }
        return names;
    }

    private Intent tap(GridView grid, String name) {
        int position = names(grid).indexOf(name);
        grid.performItemClick(null, position, position);
        // getNextStartedActivity removes and returns the oldest started intent not yet read, so
        // each tap's intent comes back from its own call.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void startWithTargets(String... targets) throws Exception {
        for (String target : targets) {
            addTarget(target);
        }
        square = writePhoto("square.png", 20, 20, android.graphics.Bitmap.CompressFormat.PNG);
        activity = start(photo);
    }

    @Test
    public void popularListsRecentThenKnownTargetsAndOthersTheRest() throws Exception {
        startWithTargets(INSTAGRAM, TWITTER, WHATSAPP, "org.example.mail.Compose", "org.example.chat.Send");
        // Worked case: the recent list names chat.Send, WhatsApp and org.gone.App, which is not
        // installed and is dropped; Instagram and Twitter follow, WhatsApp is not added twice, and
        // only mail.Compose is left for the others grid.
        activityPrefs().edit().putString("most_recently_used_intent_list",
                "[\"org.example.chat.Send\",\"" + WHATSAPP + "\",\"org.gone.App\"]").commit();
        ShareDialogFragment share = open();
        assertEquals(photo.getAbsolutePath(), ((android.widget.TextView) share.getDialog().findViewById(R.id.textSaved)).getText().toString());
        assertEquals(Arrays.asList("org.example.chat.Send", WHATSAPP, INSTAGRAM, TWITTER), names(grid(share, R.id.hotGrid)));
        assertEquals(Arrays.asList("org.example.mail.Compose"), names(grid(share, R.id.othersGrid)));
    }

    @Test
    public void aTapSendsTheImageAndTheSquareChoiceIsKept() throws Exception {
        startWithTargets(INSTAGRAM, TWITTER);
        ShareDialogFragment share = open();
        GridView hot = grid(share, R.id.hotGrid);
        Intent sent = tap(hot, INSTAGRAM);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.instagram.android.activity", INSTAGRAM), sent.getComponent());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(Uri.fromFile(photo), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Ticking the square box swaps the stream only for Instagram; Twitter still gets the full
        // photo.
        share.getDialog().findViewById(R.id.checkUseSquare).performClick();
        assertEquals(Uri.fromFile(square), tap(hot, INSTAGRAM).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Uri.fromFile(photo), tap(hot, TWITTER).getParcelableExtra(Intent.EXTRA_STREAM));

        share.dismiss();
        idle();
        // Once the dismissal has run the choice sits in the activity's prefs, and a newly opened
        // dialog starts with the box ticked.
        assertTrue(activityPrefs().getBoolean("auto_square_for_instagram", false));
        assertTrue(((android.widget.CheckBox) open().getDialog().findViewById(R.id.checkUseSquare)).isChecked());
    }

    @Test
    public void recentTargetsMoveToTheFrontAndKeepFive() throws Exception {
        String[] targets = new String[6];
        // Trace: taps on app0 to app5 leave 5,4,3,2,1 once app0 falls past five entries; tapping
        // app1 again moves it to the front, giving 1,5,4,3,2, stored as an array string.
        for (int i = 0; i < targets.length; i++) {
            targets[i] = "org.example.app" + i + ".Send";
        }
        startWithTargets(targets);
        ShareDialogFragment share = open();
        GridView others = grid(share, R.id.othersGrid);
        for (String target : targets) {
            tap(others, target);
        }
        tap(others, targets[1]);
        share.dismiss();
        idle();
        assertEquals("[\"" + targets[1] + "\",\"" + targets[5] + "\",\"" + targets[4] + "\",\"" + targets[3] + "\",\"" + targets[2] + "\"]",
                activityPrefs().getString("most_recently_used_intent_list", null));
    }

    @Test
    public void afterTheDialogTheEditorIsFreeAndDismissingClearsIt() throws Exception {
        startWithTargets();
        editor(activity).ready = true;
        activity.findViewById(R.id.button_save_share).performClick();
        ShareDialogFragment share = open();
        assertEquals(View.GONE, share.getDialog().findViewById(R.id.adViewContainer).getVisibility());
        // shareDialog is private, so reflection reads it: it holds the open dialog and is null
        // again once the dismissal has run.
        Field current = EditPhotoActivity.class.getDeclaredField("shareDialog");
        current.setAccessible(true);
        assertNotNull(current.get(activity));

        // the after-save ad path has run: no ad, the editor stays open and is no longer busy
        assertFalse(activity.isFinishing());
        // Once endBusy has run, reload answers with the reload_finished toast, which shows the
        // editor accepts commands again after the save.
        editor(activity).endBusy(); // as the render thread does once the save has run
        activity.findViewById(R.id.button_reload).performClick();
        assertEquals(app.getString(R.string.reload_finished), ShadowToast.getTextOfLatestToast());

        share.dismiss();
        idle();
        assertNull(current.get(activity));
    }
}
