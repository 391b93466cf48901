/*
 * Checks the feedback form. Send builds a plain-text mail intent from the name, body and type
 * spinner, and the response checkbox adds Yes or No; Back finishes. Buttons are found and tapped
 * by their label through `SettingActivityTest.tap`, which also runs pending main-looper work.
 */
package com.draretra.bonfire.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	/**
	 * The checkbox is set before the tap so the body ends with the matching word. The intent is
	 * popped from the shadow's queue of started activities, so each call returns the next one
	 * started.
	 */
	private Intent send(FeedbackActivity a, boolean response) {
		((CheckBox) a.findViewById(R.id.CheckBoxResponse)).setChecked(response);
		SettingActivityTest.tap(a.getWindow().getDecorView(), "Send");
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void sendMailsTheFormInArgumentOrderWithYesOrNo() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.EditTextName)).setText("Ann");
		((EditText) a.findViewById(R.id.EditTextFeedbackBody)).setText("Saving is slow.");
		Spinner type = (Spinner) a.findViewById(R.id.SpinnerFeedbackType);
		// Position 1 selects "Bug report", which appears in both the subject and the first body
		// line.
		type.setSelection(1);
		assertEquals("Bug report", type.getSelectedItem());

		Intent mail = send(a, true);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bonfire feedback: Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body runs type, message, name, email and response; the email field is empty because
		// it was never filled in.
		assertEquals("Feedback type: Bug report\n\nSaving is slow.\n\nName: Ann\nEmail: \nResponse requested: Yes",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(send(a, false).getStringExtra(Intent.EXTRA_TEXT).endsWith("Response requested: No"));
	}

	@Test
	public void sendWithNoMailAppSaysSoAndStays() {
		// With this on, a started intent needs an activity that resolves it; none is registered,
		// so sending fails and the activity toasts instead of leaving.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		send(a, false);
		assertEquals(a.getString(R.string.feedback_no_mail_app), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void backFinishes() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		SettingActivityTest.tap(a.getWindow().getDecorView(), "Back");
		assertTrue(a.isFinishing());
	}
}
