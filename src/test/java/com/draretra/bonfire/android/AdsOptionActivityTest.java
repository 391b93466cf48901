/*
 * Drives the remove-ads activity under Robolectric. Each test builds a fresh, resumed activity
 * through open(), then checks the status texts and view visibility, the toast after a purchase
 * attempt, the subscription note that follows the chosen radio button, and finishing on leave.
 */
package com.draretra.bonfire.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The remove-ads screen on the billing stand-in, where no billing service exists.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsOptionActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so its views are laid out and
     * its start-up status check has already run.
     */
    private static ActivityController<AdsOptionActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdsOptionActivity.class);
        return Robolectric.buildActivity(AdsOptionActivity.class, intent).setup();
    }

    /**
     * Idles the main looper first so any toast posted there is shown before the latest one is
     * read; it returns null when no toast appeared.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openingShowsStatusUnavailableWithProgressHidden() {
        AdsOptionActivity activity = open().get();
        assertEquals(activity.getString(R.string.could_not_get_ads_status),
                ((TextView) activity.findViewById(R.id.textMyAdsStatus)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarAdsStatus).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textVIPfilterBuyerNotes).getVisibility());
    }

    @Test
    public void purchaseWithBillingUnavailableToastsIabError() {
        AdsOptionActivity activity = open().get();
        ((RadioButton) activity.findViewById(R.id.radioPurchasePermanent)).setChecked(true);
        activity.findViewById(R.id.buttonPurchase).performClick();
        assertEquals(activity.getString(R.string.IAB_error), toast());
        // No purchase screen is launched for a result after the error.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void oneYearShowsTheSubscriptionNoteAndPermanentHidesIt() {
        AdsOptionActivity activity = open().get();
        View note = activity.findViewById(R.id.layoutSubscriptionNote);
        assertEquals(View.GONE, note.getVisibility());
        // performClick on a radio button checks it and fires its listener, which is what shows or
        // hides the note.
        activity.findViewById(R.id.radioPurchaseOneYear).performClick();
        assertEquals(View.VISIBLE, note.getVisibility());
        activity.findViewById(R.id.radioPurchasePermanent).performClick();
        assertEquals(View.GONE, note.getVisibility());
    }

    @Test
    public void leavingFinishes() {
        ActivityController<AdsOptionActivity> controller = open();
        // Pausing and stopping alone finish the screen; no back press is needed.
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());

        // A second, fresh activity is used because the first one is already finishing.
        AdsOptionActivity activity = open().get();
        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
