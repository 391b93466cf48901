package com.draretra.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads bitmaps from the app's assets by path and keeps each one once loaded.
 */
public class ImageLoader {

	private final Context context;
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * @return the decoded asset, or null when it is missing or not an image
	 */
	public Bitmap load(String assetPath) {
		Bitmap bitmap = cache.get(assetPath);
		if (bitmap == null) {
			try (InputStream in = context.getAssets().open(assetPath)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				return null;
			}
			if (bitmap != null) {
				cache.put(assetPath, bitmap);
			}
		}
		return bitmap;
	}
}
