/*
 * Main screen that gets a photo into the editor either from the camera or from an image picker,
 * with each path gated by a runtime permission check in PermissionHelper. Button clicks go to
 * PermissionHelper, which calls back takePhoto, pickImage or one of the denial and rationale
 * methods here. takePhoto and pickImage start activities for results 1 and 0, and onActivityResult
 * then hands pendingImageUri to EditPhotoActivity. pendingImageUri is the state shared across
 * these steps, and it is kept in the saved instance state so it survives the activity being
 * recreated while the camera runs. A review bar is shown or hidden on each onStart from values in
 * the "com.draretra.bonfire" preferences.
 */
package com.draretra.bonfire.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.draretra.util.AppUtils;

import java.io.File;
import java.io.IOException;

import permissions.dispatcher.PermissionRequest;

public class BonfireMainActivity extends AppCompatActivity{

    /**
     * Static and shared by every instance. The review bar appears only once the stored saving
     * count is strictly greater than this value, so with 0 a single save is enough.
     */
    private static int savingCountThreshold = 0;

	/**
	 * Target of the next editor launch: the camera's output file for a shot, or the URI the picker
	 * returned. It is null when no image is pending.
	 */
	private Uri pendingImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before the layout is set, so a camera result that arrives after recreation
		// (request 1) still finds the file the camera wrote to.
		pendingImageUri=savedInstanceState==null ? null : savedInstanceState.getParcelable("pendingImageUri");
		setContentView(R.layout.activity_bonfire_main);
        FlurryAgent.logEvent("init : BonfireMainActivity");

        findViewById(R.id.button_camera).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionHelper.requestCameraPermission(BonfireMainActivity.this);
                    }
                });
        findViewById(R.id.button_edit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionHelper.requestStoragePermission(BonfireMainActivity.this);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this activity: the shot's URI must come back with it.
        outState.putParcelable("pendingImageUri", pendingImageUri);
    }

    @Override
    protected void onDestroy() {
        AppUtils.release(this);
        super.onDestroy();
    }

    /**
     * Override method to deliver the result of permissions request to {@code PermissionHelper}.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper chooses which of this activity's callbacks to run from the request code
        // alone.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Opens the store listing through the market scheme and falls back to the web page when no app
     * handles that scheme. It then sets has_rated, so updateReviewBar hides the bar from the next
     * onStart on. The flag is written whether or not the user actually leaves a review.
     */
    public void onReviewMe(View v){
        FlurryAgent.logEvent("Review : MainActivity");
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack once the user leaves it.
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

    /**
     * The bar is visible only when has_rated is false and saving_count exceeds
     * savingCountThreshold; with the threshold at 0, a count of 0 hides it and a count of 1 shows
     * it. Hiding uses INVISIBLE, so the bar still takes up its space in the layout.
     */
    private void updateReviewBar(){
        SharedPreferences settings = getSharedPreferences("com.draretra.bonfire", 0);
        SharedPreferences.Editor editor = settings.edit();
        int saving_count = settings.getInt("saving_count", 0);
        boolean hasRated = settings.getBoolean("has_rated", false);

        boolean showReviewUs = false;
        if(!hasRated && saving_count > savingCountThreshold)
            showReviewUs = true;

        View reviewBar = findViewById(R.id.reviewBar);
        if(showReviewUs){
            reviewBar.setVisibility(View.VISIBLE);
        }else{
            reviewBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends pendingImageUri as EXTRA_STREAM through an explicit ACTION_SEND intent, so only
     * EditPhotoActivity receives it. Callers must set the URI first.
     */
    private void launchEditor(){
        Intent intent = new Intent(Intent.ACTION_SEND, null, this,
                EditPhotoActivity.class);
        intent.setType("image");
        intent.putExtra(Intent.EXTRA_STREAM, pendingImageUri);
        startActivity(intent);
    }

	/**
	 * Reached for request 0 with RESULT_OK. The picker returns the chosen image as the intent's
	 * data URI, which becomes the pending image.
	 */
	private void handleEditResult(int resultCode, Intent imageReturnedIntent) {
        FlurryAgent.logEvent("Edit");
		pendingImageUri = null;
		pendingImageUri = imageReturnedIntent.getData();
		launchEditor();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a rating or a save made on another screen shows up when the user
        // returns here.
        updateReviewBar();
    }

    /**
     * Opens an image picker.
     */
    public void pickImage() {
        if(AppUtils.getSavePath(this)==null){
            Toast t = Toast.makeText(this, getString(R.string.error_setup_album), Toast.LENGTH_LONG);
            t.show();
        }
        final Intent photoPickerIntent;

        // Older versions use ACTION_PICK and newer ones ACTION_GET_CONTENT. Either way the result
        // comes back under request code 0 with the image in getData().
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            photoPickerIntent = new Intent(Intent.ACTION_PICK);
        }
        else{
            photoPickerIntent= new Intent(Intent.ACTION_GET_CONTENT);
        }
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 0);
    }

    /**
     * Used when a denial came with no rationale due, which is what happens after "don't ask
     * again". The denied variants are for plain refusals.
     */
    void onCameraPermissionNeverAsked() {
        final Toast t = Toast.makeText(this, R.string.camera_never_ask, Toast.LENGTH_LONG);
        t.show();
    }

    void onCameraPermissionDenied() {
        final Toast t = Toast.makeText(this, R.string.camera_deny, Toast.LENGTH_LONG);
        t.show();
    }

    void onEditPermissionDenied(){
        final Toast t = Toast.makeText(this, R.string.edit_deny, Toast.LENGTH_LONG);
        t.show();
    }

    void onEditPermissionNeverAsked(){
        final Toast t = Toast.makeText(this, R.string.edit_never_ask, Toast.LENGTH_LONG);
        t.show();
    }

    /**
     * OK runs the callback's proceed(), which for PermissionHelper's callbacks repeats the request.
     * Cancel runs cancel().
     */
    void showEditRationale(PermissionRequest callback){
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.edit_rationale)
                .setPositiveButton(R.string.OK, (dialog,button)->{
                            callback.proceed();
                        })
                .setNegativeButton(R.string.cancel_label,(dialog,button)->{
                    callback.cancel();
                })
                .show();
    }

    /**
     * Camera counterpart of showEditRationale: OK asks again for the camera permissions, and
     * Cancel ends in onCameraPermissionDenied.
     */
    void showCameraRationale(PermissionRequest callback){
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.camera_rationale)
                .setPositiveButton(R.string.OK, (dialog,button)->{
                        callback.proceed();
                })
                .setNegativeButton(R.string.cancel_label,(dialog,button)->{
                        callback.cancel();
                })
                .show();
    }

	/**
	 * Creates the output file first and passes its URI as EXTRA_OUTPUT, so the camera writes the
	 * image there and the result needs no data of its own. If creating the file fails,
	 * pendingImageUri is cleared and no camera starts. If no app resolves ACTION_IMAGE_CAPTURE,
	 * nothing starts, but pendingImageUri keeps the new file's URI.
	 */
	public void takePhoto(){
		if(AppUtils.getSavePath(this)==null){
			Toast t = Toast.makeText(this, getString(R.string.error_setup_album), Toast.LENGTH_LONG);
			t.show();
		}
		final Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
        //get image URI
        try {
            createImageUri();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingImageUri);
        } catch (IOException e) {
            e.printStackTrace();
            pendingImageUri =null;
            return;
        }

        // start the image capture Intent
        if(cameraIntent.resolveActivity(getPackageManager())!=null)
		    startActivityForResult(cameraIntent, 1);
	}

    /**
     * Create a URI linking to a file in the save folder.
     */
    private void createImageUri() throws IOException {
        File imageFile = AppUtils.createImageFile(this);
        pendingImageUri = Uri.fromFile(imageFile);
    }

	/**
	 * Request 0 comes from pickImage and request 1 from takePhoto. Any result other than
	 * RESULT_OK, such as a cancelled camera or picker, leaves pendingImageUri unchanged and opens
	 * nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				handleEditResult(resultCode, imageReturnedIntent);
				break;
			case 1:
                FlurryAgent.logEvent("Camera");
				// The camera saved to the pendingImageUri set in takePhoto, so nothing is read
				// from the result intent here.
				launchEditor();
				break;
			default:
				break;
			}
		}
	}

	/** Called when the user clicks the Settings button */
	public void onButtonSettings(View view) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

}
