/*
 * Feedback form that turns the type, name, message and reply checkbox into an email subject and
 * body built from string resources. sendFeedback reads the views, formatSubject and formatBody
 * fill the templates, and sendFeedbackEmail hands the result to whatever app accepts a text
 * ACTION_SEND intent. When no app can take the intent, a toast is shown instead.
 */
package com.draretra.bonfire.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
        FlurryAgent.logEvent("init : FeedbackActivity");
	}
	
	/** Called when the user clicks the Back button */
	public void onButtonBack(View view) {
		super.onBackPressed();
	}
	
	/**
	 * The feedback type is the only argument passed to the subject template.
	 */
	protected String formatSubject(String strFeedbackType)
	{
		String subject = String.format(getResources().getString(R.string.feedbackmessagesubject_format),
				strFeedbackType);
		return subject;
	}
	
	protected String formatBody(String strFeedbackType, String strName, String strEmail, String strFeedbackBody, boolean responseRequested)
	{
		// Arguments go in the order type, body, name, email, response text. The template's
		// placeholders must follow this order or use explicit indexes.
		String bodyText = String.format(getResources().getString(R.string.feedbackmessagebody_format),
				strFeedbackType, strFeedbackBody, strName, strEmail, formatResponse(responseRequested));
		
		return bodyText;
	}
	
	/**
	 * Picks the yes or the no sentence for the body from resources.
	 */
	protected String formatResponse(boolean response)
	{
		if(response)
		{
			return getResources().getString(R.string.feedbackmessagebody_responseyes);
		}
		else
		{
			return getResources().getString(R.string.feedbackmessagebody_responseno);
		}
	}
	
	public void sendFeedbackEmail(String subject, String body)
	{
	    /* Create the Intent */
	    Intent emailIntent = new Intent(Intent.ACTION_SEND);

	    /* Fill it with Data */
	    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});

	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    // The text/plain type lets mail and other text-sharing apps handle the intent, with the
	    // recipient already filled in through EXTRA_EMAIL.
	    emailIntent.setType("text/plain");
	    emailIntent.putExtra(Intent.EXTRA_TEXT, body);

	    /* Send it off */
	    try {
	        startActivity(emailIntent);
	    } catch (ActivityNotFoundException e) {
	        // Thrown when no installed app handles the intent; the user sees a toast instead of a
	        // crash.
	        Toast.makeText(this, R.string.feedback_no_mail_app, Toast.LENGTH_LONG).show();
	    }
	}
	
	/** Called when the user clicks the Send button */
	public void sendFeedback(View view) {	//Read the name from the databox & send.
		
		String name = ((EditText) findViewById(R.id.EditTextName)).getText().toString();
	
		String feedbackBody = ((EditText) findViewById(R.id.EditTextFeedbackBody)).getText().toString();

		// The spinner's selected item text is used as it is, in both the subject and the body.
		String feedbackType = ((Spinner)findViewById(R.id.SpinnerFeedbackType)).getSelectedItem().toString();
		
		boolean responseRequested = ((CheckBox) findViewById(R.id.CheckBoxResponse)).isChecked();

		//Send feedback to the appropriate recipient with information on feedback type and sender name.
		sendFeedbackEmail(formatSubject(feedbackType), formatBody(feedbackType, name, /*email*/"", feedbackBody, responseRequested));
		
		 
	}
}
