/*
 * Shows a full-screen dialog for sending a saved JPEG to an installed app, with two tabbed grids:
 * popular, holding recently used targets followed by known targets in a fixed order, and others,
 * holding every remaining target. It must be created through newInstance so onCreate can read both
 * file paths from the arguments. onCreateDialog builds the views; onResume, when a dialog exists,
 * re-queries the image/jpeg ACTION_SEND handlers and rebuilds both lists and adapters. A tap moves
 * the target to the front of the recent list, which onPause saves as JSON in the activity's
 * preferences along with the square checkbox state. The host activity is cast to
 * EditPhotoActivity, which supplies a banner shown in onStart and removed in onStop.
 */
package com.draretra.bonfire.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareDialogFragment extends DialogFragment
{
	//
	// Types
	//
	
	public class ShareTargetClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * The grid's own adapter, so a tapped position maps back to the same ResolveInfo that cell
		 * shows.
		 */
		private AppTargetAdapter adapter;

		public ShareTargetClickListener(AppTargetAdapter adapter)
		{
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

			ResolveInfo targetResolveInfo = (ResolveInfo) adapter.getItem(position);
			// Recording comes first, so even a tap that returns early below still moves the target
			// to the front of the recent list.
			recordRecentTarget(targetResolveInfo.activityInfo.name, targetResolveInfo);
			File imageFileToSend = null;
			// Only the first known target can receive the square file, and only when the checkbox
			// is checked; every other target gets the full image.
			if (targetResolveInfo.activityInfo.name.equals(knownShareTargets[0])) {
				Dialog dialog = ShareDialogFragment.this.getDialog();
				// Without a showing dialog the checkbox cannot be read, so nothing is sent.
				if (dialog == null) {
					return;
				}
				CheckBox checkUseSquare = (CheckBox) dialog.findViewById(R.id.checkUseSquare);
				if (checkUseSquare.isChecked()) {
					imageFileToSend = squareImageFile;
				}
				else {
					imageFileToSend = imageFile;
				}
			}
			else {
				imageFileToSend = ShareDialogFragment.this.imageFile;
			}
			Uri takenPhotoUri = Uri.fromFile(imageFileToSend);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setClassName(targetResolveInfo.activityInfo.packageName,
					targetResolveInfo.activityInfo.name);
			shareIntent.setType("image/jpeg");
			shareIntent.putExtra(Intent.EXTRA_STREAM, takenPhotoUri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.bonfire_tag));
			ShareDialogFragment.this.startActivity(shareIntent);
			// Only the target's activity class name is logged, as Param0.
			AnalyticsLogger.logEventWithParams("SharePhoto", targetResolveInfo.activityInfo.name);
		}
	}
	
	//
	// Constants
	//
	
	/**
	 * Known share targets, shown in the popular tab in this order.
	 */
	private static final String [] knownShareTargets = {
		"com.instagram.android.activity.ShareHandlerActivity",		// Instagram
		"com.facebook.composer.shareintent.ImplicitShareIntentHandler",	// Facebook
		"com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias",	// Facebook
		"com.facebook.messenger.intents.ShareIntentHandler",
		"com.twitter.android.composer.ComposerActivity",			// Twitter
		"com.whatsapp.ContactPicker",
		"com.dropbox.android.activity.DropboxSendTo",    			// Dropbox
		"com.google.android.libraries.social.gateway.GatewayActivity",
		"com.google.android.gm.ComposeActivityGmail",
		"com.google.android.gm.ComposeActivityGmailExternal",
		"com.google.android.apps.photos.phone.SendContentActivityAlias",  // Google Photos
		"com.google.android.apps.photos.uploadtoalbum.UploadContentActivity",
		"com.google.android.apps.docs.shareitem.UploadSharedItemActivity",  // Google Drive
		"com.google.android.apps.docs.shareitem.UploadMenuActivity",
		"com.android.mms.ui.ComposeMessageMms",
		"com.tencent.mm.ui.tools.ShareImgUI",
		"com.tencent.mm.ui.tools.AddFavoriteUI",
		"com.tencent.mm.ui.tools.ShareToTimeLineUI",
		"com.sina.weibo.composerinde.ComposerDispatchActivity",
		"com.tencent.mobileqq.activity.JumpActivity",
	};

	//
	// Class Fields
	//
	
	// Image files to share
	private File imageFile;
	/**
	 * Built in onCreate from the arguments; sent in place of imageFile when the square checkbox
	 * applies.
	 */
	private File squareImageFile;
	
	// Installed apps for sharing
	private PackageManager packageManager;
	/**
	 * All image/jpeg ACTION_SEND handlers except the host activity, keyed by activity class name;
	 * replaced on every buildTargetLists call.
	 */
	private HashMap<String,ResolveInfo> resolvedTargets;
	/**
	 * Recent targets first, then known targets in array order; backs the popular grid.
	 */
	private LinkedHashMap<String,ResolveInfo> primaryTargets;
	/**
	 * Most recently used first; lives as long as the fragment and its key order is what onPause
	 * saves.
	 */
	private LinkedHashMap<String,ResolveInfo> recentTargets;
	/**
	 * Resolved targets that are neither known nor recent, copied from a HashMap, so the others
	 * grid has no set order.
	 */
	private LinkedHashMap<String,ResolveInfo> secondaryTargets;

	// Views
	private RelativeLayout adContainer;
	/**
	 * The banner currently placed in adContainer, or null; compared by identity in showBanner.
	 */
	private AdView adView;
	private TabHost tabHost;
	
	// State values
	private boolean adPaused = false;
	/**
	 * Mirrors the checkbox and is written to the square preference in onPause.
	 */
	private boolean useSquareImage; 
	
	//
	// Methods
	//

	/**
	 * Creates a view that serves as the indicator content for a tab.
	 * Here, it is inflated from the tabs_bg layout.
	 */
	private View createTabIndicator(String tabText) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View tab = inflater.inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) tab.findViewById(R.id.tabsText);
		tv.setText(tabText);
		return tab;
	}
	
	/**
	 * Paths travel in the arguments bundle so they survive fragment re-creation; onCreate builds
	 * File objects from both keys, so neither may be null.
	 */
	public static final ShareDialogFragment newInstance(String fileName, String squareFileName)
	{
		ShareDialogFragment f = new ShareDialogFragment();
		
		// Supply the file names as arguments.
		Bundle args = new Bundle(2);
		args.putString("fileName", fileName);
		args.putString("squareFileName", squareFileName);
		f.setArguments(args);

		return f;
	}

	/**
	 * Moves the given target to the front of the recently used targets,
	 * dropping the oldest one when six are reached.
	 *
	 * @param resolveInfo    The ResolveInfo of the target share package
	 */
	private void recordRecentTarget(String key, ResolveInfo resolveInfo) {

		// Removing first means a repeated target is moved rather than listed twice.
		recentTargets.remove(key);
		// The old order is copied aside and the map rebuilt with the new key inserted first, so
		// insertion order puts it in front; recent A,B with C tapped becomes C,A,B.
		LinkedHashMap<String, ResolveInfo> recentTargetsTemp = (LinkedHashMap<String, ResolveInfo>) recentTargets.clone();
		recentTargets = new LinkedHashMap<String, ResolveInfo>();
		recentTargets.put(key, resolveInfo);
		recentTargets.putAll(recentTargetsTemp);
		// When the insert brings the map to six, the last and least recent key is dropped, leaving
		// five.
		if (recentTargets.size() == 6) {
			String removeTarget = lastKey(recentTargets);
			recentTargets.remove(removeTarget);
		}
	}

	/**
	 * @param recentTargets    List of key strings for the most recently used packages
	 */
	private void saveRecentTargets(List<String> recentTargets) {

		Activity activity = getActivity();
		// A detached fragment has no activity, so nothing is saved then.
		if (activity != null) {
			SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			Gson gson = new Gson();
			String key = "most_recently_used_intent_list";
			// Stored as a JSON array of activity class names, most recent first; commit writes
			// synchronously.
			edit.putString(key, gson.toJson(recentTargets));
			edit.commit();
		}
	}

	/**
	 * Restores the most recently used package targets from a previous time. Targets
	 * previously used, but not found when restored, are removed from the list.
	 */
	private void loadRecentTargets() {

		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		String key = "most_recently_used_intent_list";
		String recentTargetsJSONStr = preferences.getString(key, "");
		List<String> recentTargetsStrList = new ArrayList<String>();
		Gson gson = new Gson();

		// An empty stored string means nothing has been saved yet, leaving the list empty.
		if (recentTargetsJSONStr.length() > 0) {
			Type listType = new TypeToken<LinkedList<String>>() {}.getType();
			recentTargetsStrList = gson.fromJson(recentTargetsJSONStr, listType);
		}
		Set<String> entrySet = recentTargets.keySet();
		// Keys are copied to an array so entries can be removed while looping without a
		// ConcurrentModificationException.
		String [] keys = recentTargets.keySet().toArray(new String [entrySet.size()]);
		for (String target: keys) {
			// In-memory targets that no longer resolve are dropped.
			if (!resolvedTargets.containsKey(target)) {
				recentTargets.remove(target);
			}
		}
		// Saved names are appended after the in-memory entries, skipping any already present or no
		// longer resolvable, so taps from this session stay ahead; in-memory C with saved A,C,B
		// and B uninstalled gives C,A.
		for (String name: recentTargetsStrList) {
			ResolveInfo ri = resolvedTargets.get(name);
			if (ri != null) {
				if (!recentTargets.containsKey(name)) {
					recentTargets.put(name, ri);
				}
			}
		}
	}
	
	private void saveSquarePreference() {

		Activity activity = getActivity(); 
		if (activity != null) {
			SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			String key = "auto_square_for_instagram";
			edit.putBoolean(key, useSquareImage);
			edit.commit();
		}
	}

	/**
	 * Called to fill the targets lists for the currently selected photo. The most
	 * recently used targets get put first in the popular list.
	 */
	private void buildTargetLists() {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		// Every activity that accepts ACTION_SEND with image/jpeg is a candidate target.
		List<ResolveInfo> queryRes = packageManager.queryIntentActivities(intent, 0);

		/*
		 * Put resolve info in targets map then remove this app.
		 */
		resolvedTargets = new HashMap<String,ResolveInfo>();
		for (ResolveInfo ri : queryRes) {
			resolvedTargets.put(ri.activityInfo.name, ri);
		}
		queryRes.clear();
		
		String thisAppName = ShareDialogFragment.this.getActivity().getClass().getName();
		// The host activity's class name is dropped so the app does not list itself.
		resolvedTargets.remove(thisAppName);

		/*
		 * Pull master list from preferences. Make sure to remove any missing apps.
		 * Order the list by most recently used. 
		 */
		loadRecentTargets();
		// Starts as a copy of all resolved targets; known and recent ones are removed below.
		secondaryTargets = new LinkedHashMap<String,ResolveInfo>(resolvedTargets);

		/*
		 * Build new list of primary share targets. This list must maintain the order
		 * of the knownShareTargets array. Known targets leave the secondary list.
		 */
		LinkedHashMap<String,ResolveInfo> knownTargetsMap = new LinkedHashMap<String,ResolveInfo>();
		// Iterating the array, not the map, keeps known targets in array order; uninstalled ones
		// are skipped.
		for (String kt : knownShareTargets) {
			ResolveInfo ri = resolvedTargets.get(kt);
			if (ri != null) {
				knownTargetsMap.put(kt, ri);
				secondaryTargets.remove(kt);
			}
		}
		/*
		 * Remove any recently used items from the other lists.
		 */
		for (Map.Entry<String, ResolveInfo> entry: recentTargets.entrySet()) {
			// A recent target appears once, in the recent part of the popular list.
			knownTargetsMap.remove(entry.getKey());
			secondaryTargets.remove(entry.getKey());
		}

		primaryTargets = new LinkedHashMap<String,ResolveInfo>();
		// Recent entries go in first so they lead the popular grid, followed by the known targets.
		primaryTargets.putAll(recentTargets);
		primaryTargets.putAll(knownTargetsMap);
	}
	
	/**
	 * Detaches the banner so it can be given to another parent, and clearing adView lets
	 * showBanner add it again later.
	 */
	private void removeBanner() {
		adView = null;
		adContainer.setVisibility(View.GONE);
		adContainer.removeAllViews();
	}
	
	/**
	 * Walks the whole map to reach the last inserted key; returns null for an empty map.
	 */
	String lastKey(LinkedHashMap<String, ResolveInfo> map)
	{
		String lastKey = null;
		for (Map.Entry<String, ResolveInfo> entry: map.entrySet()) {
			lastKey = entry.getKey();
		}
		return lastKey;
	}

	public synchronized void showBanner(AdView ad) {
		if (getDialog() == null) {
			return;
		}
		String eventName = "Banner ads displayed";
		// The event is logged on every call with a dialog, even when the banner is already shown.
		FlurryAgent.logEvent(eventName);
		// A view can have only one parent, so an ad attached anywhere is not added again.
		if (ad.getParent() != null || adView == ad) {
			// Already displayed
			return;
		}

		adContainer.removeAllViews();
		adContainer.addView(ad);
		adContainer.setVisibility(View.VISIBLE);
		adView = ad;
	}
	
	public void setAdPaused(boolean adPaused) {
		this.adPaused = adPaused;
	}
	
	public boolean getAdPaused() {
		return adPaused;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Both paths must be present in the arguments; newInstance supplies them.
		String fileName = getArguments().getString("fileName");
		imageFile = new File(fileName);

		fileName = getArguments().getString("squareFileName");
		squareImageFile = new File(fileName);

		// Starts empty; saved order is merged in on each buildTargetLists call.
		recentTargets = new LinkedHashMap<String,ResolveInfo>();

		adContainer = null;
		adView = null;
    }

   @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View mainView = inflater.inflate(R.layout.fragment_share_image, null);
		
		String saved_photo_to_uri = imageFile.getAbsolutePath();
		TextView textTaken = (TextView) mainView.findViewById(R.id.textSaved);
		textTaken.setText(saved_photo_to_uri);

		// Initialize the square image checkbox (used for Instagram) from preferences
		CheckBox checkBoxSquareImage = (CheckBox) mainView.findViewById(R.id.checkUseSquare);
		// The checkbox starts from the saved preference, default false, and the listener keeps
		// useSquareImage in step so onPause can save it.
		useSquareImage = getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("auto_square_for_instagram", false);
		checkBoxSquareImage.setChecked(useSquareImage);
		checkBoxSquareImage.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				useSquareImage = isChecked;
			}
		});
				
		adContainer = (RelativeLayout)mainView.findViewById(R.id.adViewContainer);
		// Stays hidden until showBanner adds an ad.
		adContainer.setVisibility(View.GONE);
		
		// Use TabHost class to add 2 tabs
		tabHost = (TabHost) mainView.findViewById(R.id.tabhost);
        // setup is needed before adding tabs when the TabHost comes from a layout rather than a
        // TabActivity.
        tabHost.setup(); 
        
        // Tab for popular targets
        TabHost.TabSpec photospec = tabHost.newTabSpec("Popular");
        photospec.setContent(R.id.hotGrid);
        photospec.setIndicator(createTabIndicator(getResources().getString(R.string.popular)));
        tabHost.addTab(photospec);
         
        // Tab for other targets
        TabHost.TabSpec videospec = tabHost.newTabSpec("Others");
        videospec.setContent(R.id.othersGrid);
        videospec.setIndicator(createTabIndicator(getResources().getString(R.string.others)));
        tabHost.addTab(videospec);
        tabHost.setCurrentTabByTag("Popular");
        
        builder.setView(mainView);
		AlertDialog dialog = builder.create();
		// Setting the view again with zero spacing drops the default padding around the custom
		// layout.
		dialog.setView(mainView, 0,0,0,0);

		return dialog;
     }

	
	@Override
	public void onDismiss(DialogInterface d)
	{
		super.onDismiss(d);
		Activity activity = getActivity();
		// Only when still attached is the host told to clear its share dialog and the dismissal
		// logged.
		if (activity != null)
		{
			((EditPhotoActivity)activity).clearShareDialog();
			FlurryAgent.logEvent("SaveShareDialog dismissed");
		}
	}


	@Override
    public void onPause() {
		/*
		 * Render out the last selected order for next time.
		 */
		List<String> orderList = new ArrayList<String>();
		// Entries run most recent first, so the saved list keeps that order for loadRecentTargets.
		for (Map.Entry<String, ResolveInfo> entry: recentTargets.entrySet()) {
			orderList.add(entry.getKey());
		}
		saveRecentTargets(orderList);
		saveSquarePreference();
		if (adView != null)
		{
			// Paused here and resumed in onResume, in step with the fragment.
			adView.pause();
		}
		super.onPause();
    }

    @Override
    public void onResume()
    {
       	super.onResume();
    	Dialog dialog = getDialog();
    	// Without a dialog the grids cannot be found, so nothing is rebuilt.
    	if (dialog == null)
    	{
    		return;
    	}
		if (adView != null)
		{
			adView.resume();
		}
		GridView hotGridView = (GridView) dialog.findViewById(R.id.hotGrid);
		GridView othersGridView = (GridView) dialog.findViewById(R.id.othersGrid);

		// Lists and adapters are rebuilt on each resume, so apps installed or removed while away
		// show up.
		packageManager = this.getActivity().getPackageManager();

		// Build the popular and other target lists from the installed apps.
		buildTargetLists();

		// values().toArray yields the ResolveInfo objects in map order, which the adapter and
		// click listener cast back.
		AppTargetAdapter hotAdapter = new AppTargetAdapter(this.getActivity(), primaryTargets.values().toArray());
		hotGridView.setAdapter(hotAdapter);
		hotGridView.setOnItemClickListener(new ShareTargetClickListener(hotAdapter));

		AppTargetAdapter otherAdapter = new AppTargetAdapter(this.getActivity(), secondaryTargets.values().toArray());
		othersGridView.setAdapter(otherAdapter);
		othersGridView.setOnItemClickListener(new ShareTargetClickListener(otherAdapter));

		// Each resume returns to the popular tab.
		tabHost.setCurrentTabByTag("Popular");
		EditPhotoActivity editPhotoActivity = (EditPhotoActivity) getActivity();
		// The host is notified only after both grids are ready.
		editPhotoActivity.onShareDialogDone(this);
    }

	@Override
	public void onStart()
	{
		super.onStart();
    	if (getDialog() == null)
    	{
    		return;
    	}
		Activity activity = getActivity(); 
		EditPhotoActivity editPhotoActivity = null;
		if (activity != null) {
			editPhotoActivity = (EditPhotoActivity)activity;
		}
		// A banner is shown only when the host reports one is loaded.
		if (editPhotoActivity != null && editPhotoActivity.isBannerLoaded()) {
			AdView ad = editPhotoActivity.getBannerAd();
			showBanner(ad);
		}
    	Window window = getDialog().getWindow();
    	WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    	params.copyFrom(window.getAttributes());
    	// The window is widened to full width and height after super.onStart, once the dialog
    	// exists.
    	params.width = WindowManager.LayoutParams.MATCH_PARENT;
    	params.height = WindowManager.LayoutParams.MATCH_PARENT;
    	window.setAttributes(params);
	}

	@Override
	public void onStop()
	{
		// The banner leaves the container on every stop; onStart adds it back if one is still
		// loaded.
		removeBanner();
		super.onStop();
	}
}
