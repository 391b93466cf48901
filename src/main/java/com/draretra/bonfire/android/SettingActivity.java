/*
 * Builds the settings screen in onCreate. It restores the two spinners from stored indexes and
 * writes each new selection straight back. It fills an app-information text from the package
 * version, OS release, total RAM and a stored GPU string, and it shows the save folder when
 * storage access allows it. The save folder is chosen through FolderChooserDialog, whose Listener
 * callbacks on this activity store the path through AppUtils. The remaining click handlers each
 * start one activity, intent or toast; the only preference they write is has_rated in onReviewMe.
 */
package com.draretra.bonfire.android;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.draretra.util.AppUtils;

import java.io.File;

/**
 * Settings screen. All preferences live in the "com.draretra.bonfire" file, which also holds the
 * main screen's review keys.
 */
public class SettingActivity extends Activity implements FolderChooserDialog.Listener {

	private TextView savedPathView;
	private Spinner  resolutionSpinner;
	private Spinner  outputFormatSpinner;

	/**
	 * Opened once in onCreate; both spinner listeners reuse the same editor and commit after each
	 * change.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
    private FolderChooserDialog folderChooser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		prefs = getSharedPreferences("com.draretra.bonfire", 0);
		prefsEditor = prefs.edit();

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Runtime permissions exist only from M on, so only there is the permissions entry
            // made visible.
            findViewById(R.id.appPermissions).setVisibility(View.VISIBLE);
        }

		//Read maximum resolution from settings
		resolutionSpinner = (Spinner) findViewById(R.id.spinnerMaxResolution);

		// The value is the spinner position, not the value shown. With nothing stored, the first
		// entry (index 0) is selected.
		int maxPhotoSizeIndex = prefs.getInt("max_photo_size", 0);
		resolutionSpinner.setSelection(maxPhotoSizeIndex);

		//Set up callback on resolutionSpinner
		resolutionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Stores the spinner position; choosing the third entry writes 2 under
				// max_photo_size, and the next onCreate uses 2 as the selection index again.
				int maxPhotoSizeIndex = resolutionSpinner
						.getSelectedItemPosition();
				prefsEditor.putInt("max_photo_size", maxPhotoSizeIndex);
				prefsEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		//Read output format from settings
		outputFormatSpinner = (Spinner) findViewById(R.id.spinnerOutputFormat);

		int output_format = prefs.getInt("output_format", 0);
		outputFormatSpinner.setSelection(output_format);

		//Set up callback on outputFormatSpinner
		outputFormatSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Same index scheme as max_photo_size, stored under output_format.
				int output_format = outputFormatSpinner
						.getSelectedItemPosition();
				prefsEditor.putInt("output_format", output_format);
				prefsEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

        //app info
        String version="Error";
        // If the package lookup throws NameNotFoundException, the version text stays "Error".
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        String sdkVer=android.os.Build.VERSION.RELEASE;
        String gpuName=prefs.getString("GPU_INFORMATION", null);
        // Divides by 1024 cubed and formats with one decimal, so 3221225472 becomes "3.0GB".
        // String.format uses the default locale, so the decimal mark may be a comma.
        float ram=(float)AppUtils.getTotalRam(this)/(float)(1024*1024*1024);
        String ramString=String.format("%.1fGB",ram);
		
		String appInfoText=getString(R.string.text_app_information)+" "+version+"\n"
                +getString(R.string.system_information)+" "+sdkVer+"\n"
                +getString(R.string.ram_info)+" "+ramString+"\n";
        // The GPU line is added only when a GPU_INFORMATION string has been stored; otherwise the
        // text ends after the RAM line.
        if(gpuName!=null){
            appInfoText+=getString(R.string.gpu_information)+" "+gpuName;
        }

		TextView appInfoView = (TextView) findViewById(R.id.textAppInfo);
		appInfoView.setText(appInfoText);

        // The dialog is created once here and reused by every onSetSavedPath click.
        folderChooser = FolderChooserDialog.create("FolderChooser", null);
        savedPathView = (TextView) findViewById(R.id.textSavedPath);
		// From M on, the path is shown only when write access to external storage is granted;
		// otherwise a prompt to grant it takes its place. Before M the path is always shown.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				savedPathView.setText(R.string.please_grant_storage_permission);	
			}
			else
			{
				showSavedPath();
			}
		}
		else
		{
			showSavedPath();
		}
        FlurryAgent.logEvent("init : SettingActivity");
	}

	/** Called when the user clicks the Back button */
	public void onButtonBack(View view) {
		super.onBackPressed();
	}

	public void onRemoveAds(View view) {
		Intent intent = new Intent(this, AdsOptionActivity.class);
		startActivity(intent);
	}

	public void onSetSDCard(View view) {
		Toast toast = Toast.makeText(this, getString(R.string.sdcard_prompt),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void onFollowTwitter(View view) {
		AppUtils.openTwitter(this);
	}

	public void onFollowFacebook(View view) {
		Intent intent = AppUtils.getFacebookIntent(this);
		startActivity(intent);
	}

	public void onFollowInstagram(View view) {
		Intent intent;
		// The installed-app check only changes how the intent is built; both branches open the
		// same profile address.
		if(AppUtils.isInstagramInstalled(this))
		{
			intent = AppUtils.getViewIntent(getPackageManager(), "https://instagram.com/exampleaccount");
			startActivity(intent);
		}
		else
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/exampleaccount"));
			startActivity(intent);
		}
	}

	public void onFollowGooglePlus(View view) {
		Intent intent = AppUtils.getGooglePlusIntent(this);
		startActivity(intent);
	}

	/** Called when the user clicks the moreTips button */
	public void onButtonMore(View view) {
		TextView moreTipsText = (TextView) findViewById(R.id.textSizeMoreWarning);
		Button moreTipsButton = (Button) findViewById(R.id.buttonMoreTips);
		// Toggles between GONE and VISIBLE and swaps the button label to match. A view that is
		// INVISIBLE is left unchanged.
		if (moreTipsText.getVisibility() == View.GONE) {
			moreTipsText.setVisibility(View.VISIBLE);
			moreTipsButton.setText(getString(R.string.less_tips));
		} else if (moreTipsText.getVisibility() == View.VISIBLE) {
			moreTipsText.setVisibility(View.GONE);
			moreTipsButton.setText(getString(R.string.more_tips));
		}
	}

    public void onButtonFeedback(View view){
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Works the same as the main screen's handler: it opens the store listing, falling back to the
     * web page, and sets has_rated. That flag hides the main screen's review bar from its next
     * onStart on.
     */
    public void onReviewMe(View v){
        FlurryAgent.logEvent("Review : Settings");
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
        SharedPreferences settings = getSharedPreferences("com.draretra.bonfire", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("has_rated", true);
        editor.commit();
    }

	public void onButtonPermissions(View view) {
		AppUtils.openExternal(this);
	}

	/** Called when the user clicks the Set Path button (SetSavedPath) */
	public void onSetSavedPath(View view) {
        folderChooser.show(this.getFragmentManager(), null);
	}

    @Override
    public void onFolderSelected(String path){
        FlurryAgent.logEvent("Change_Directory");
        savedPathView.setText(path);
        AppUtils.storeString(this, path);
    }

    @Override
    public void onFolderCancelled() {
        // Nothing to do on cancel
    }

    /**
     * Shows the saved_path_error text when AppUtils returns no save folder.
     */
    private void showSavedPath(){
        File savePath= AppUtils.getSavePath(this);
        String errorText = getResources().getString(R.string.saved_path_error);
        String pathString = (savePath!=null) ? savePath.getAbsolutePath() : errorText;
        savedPathView.setText(pathString);
    }

	/** Called when the user clicks the Reset button (SetSavedPath) */
	public void onResetSavePath(View view) {
        // The view is refreshed right after the reset so it shows the folder AppUtils now reports.
        AppUtils.resetSavePath(this);
		showSavedPath();
	}

	public void onClickCopy(View view) {
		final TextView appInfoView = (TextView) findViewById(R.id.textAppInfo);
		// Copies whatever the info view currently holds, which is the text built in onCreate.
		AppUtils.copyToClipboard(this, appInfoView.getText().toString());
		final Toast t = Toast.makeText(this, R.string.app_info_copied, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		t.show();
	}

	public void onPrivacy(View view){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/site/exampleapp/privacy"));
		startActivity(browserIntent);
	}

	/**
	 * Share Button onClick event
	 */
	public void onShareBonfire(View view) {
        FlurryAgent.logEvent("Share");
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.body_share_bonfire));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_share_bonfire));
		// The chooser makes the system ask which app to share with every time.
		startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_bonfire)));
	}
}
