/*
 * libGDX AssetManager loader that builds a Page in two steps: loadAsync scales the image from the
 * parameter's callback to the requested width and height, and loadSync wraps that result in a
 * Page. The file name and handle are not read.
 */
package com.draretra.bonfire.page;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.draretra.bonfire.Engine;
import com.draretra.bonfire.ImageUtils;

public class PageLoader extends AsynchronousAssetLoader<Page, PageLoader.PageParameter>
{
	static public class PageParameter extends AssetLoaderParameters<Page>
	{
		public int width;
		public int height;
		public Engine callback;
	}
	
	protected RawImage imageData;
	
	public PageLoader(FileHandleResolver resolver)
	{
		super(resolver);
	}
	
	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, PageParameter parameter)
	{
		return null;
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, PageParameter parameter)
	{
		// Runs off the render thread; the result waits in imageData for the matching loadSync.
		imageData = ImageUtils.scaleImage(parameter.callback, parameter.width, parameter.height);
	}

	@Override
	public Page loadSync(AssetManager manager, String fileName, FileHandle file, PageParameter parameter)
	{
		// Page creates FrameBuffers, which needs the GL context that loadSync runs with.
		Page result = new Page(imageData);
		
		return result;
	}
}
