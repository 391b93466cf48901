/*
 * Application class that installs MultiDex before anything else runs and, on create, starts Flurry
 * analytics and builds one shared ImageLoader that getImageLoader hands out.
 */
package com.draretra.bonfire.android;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.draretra.image.ImageLoader;

public class BonfireApplication extends MultiDexApplication
{
	public static String flurryKey = "YOUR_FLURRY_API_KEY";
	
	private ImageLoader imageLoader = null;
	
	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}
	
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
		// be loaded.
		MultiDex.install(this);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		new FlurryAgent.Builder()
		.withLogEnabled(true)
		.withCaptureUncaughtExceptions(true)
		.withLogLevel(Log.INFO)
		.withPulseEnabled(false)
		.build(this, flurryKey);
				
		imageLoader = new ImageLoader(this);
	}
}
