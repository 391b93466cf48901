/*
 * Off-screen RGBA8888 image backed by a libGDX FrameBuffer. Targets are built from raw pixels, a
 * RawImage or another target, and copies, rescales and orientation changes go through
 * FilterRegistry filters that draw one target into another; direct drawing binds the buffer with
 * begin, draws with a throwaway SpriteBatch and unbinds with end. The caller owns each target and
 * must dispose it.
 */
package com.draretra.bonfire.page;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.FilterRegistry;
import com.draretra.bonfire.effect.Offset;
import com.draretra.bonfire.effect.Params;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RenderTarget
{
	private static final Format pixelFormat = Format.RGBA8888;
	
	private FrameBuffer buffer = null;
	private boolean bound = false;
	
	/**
	 * Sizes are truncated to int; linear filtering smooths the texture when it is drawn at another
	 * size.
	 */
	public RenderTarget(float width, float height)
	{
		this.buffer = new FrameBuffer(pixelFormat, (int) width, (int) height, false);
		this.buffer.getColorBufferTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
	}
	
	public RenderTarget(RenderTarget rhs)
	{
		buffer = new FrameBuffer(pixelFormat, (int) rhs.getWidth(), (int) rhs.getHeight(), false);
		this.drawFrom(rhs);
	}
	
	public RenderTarget(RawImage img)
	{
		// The pixels go into a temporary target first, then the orientation filter draws them into
		// a buffer sized by the filter's output size, and the temporary target is disposed.
		RenderTarget prev = new RenderTarget(img.pixels, img.width, img.height);
		
		int orientation = img.orientation;
		
		// out-of-range orientations fall back to the normal orientation (1)
		if (orientation > 8 || orientation < 0)
			orientation = 1;
		
		// 0 is treated like 1, so the filter always receives a value from 1 to 8.
		if (orientation == 0 ||
			orientation == 1)
		{
			orientation = 1;
		}

		Filter filter = FilterRegistry.createFilter("orientation.custom");		
		Params param = new Params();
		param.put("orientation", orientation);
		filter.applySettings(param);
		
		Offset in = new Offset();
		in.dx = img.width;
		in.dy = img.height;
						
		Offset newSize = filter.getOutputSize(in);

		buffer = new FrameBuffer(pixelFormat, newSize.dx, newSize.dy, false);
		buffer.getColorBufferTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		filter.apply(prev, this);
		
		prev.dispose();
	}
	
	/**
	 * Expects tightly packed RGBA bytes, width*height*4 of them, e.g. 400 for a 10x10 image;
	 * position is reset so the upload reads from the start. The temporary texture is drawn flipped
	 * into the framebuffer and then disposed.
	 */
	public RenderTarget(ByteBuffer pixels, int width, int height)
	{
		buffer = new FrameBuffer(pixelFormat, width, height, false);
		
		Texture texture = new Texture(width, height, pixelFormat);
		texture.bind();
		((Buffer) pixels).position(0);
		Gdx.gl.glTexSubImage2D(texture.glTarget, 0, 0, 0, width, height, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
		
		drawTexture(texture, 0, 0, width, height, true);
		
		texture.dispose();
	}
	
	public RenderTarget scaled(float factor)
	{
		// Each side is truncated after scaling, e.g. 1023x767 at 0.5 gives 511x383.
		int w = (int) (this.getWidth()*factor);
		int h = (int) (this.getHeight()*factor);
		
		RenderTarget result = new RenderTarget(w, h);
		result.drawScaled(this, factor);
		return result;
	}
	
	public void end()
	{
		if (buffer != null)
		{
			buffer.end();
			bound = false;
		}
	}
	
	public void clear(float r, float g, float b, float a, int bits)
	{
		this.begin();
		
		Gdx.gl.glClearColor(r, g, b, a);
		Gdx.gl.glClear(bits);
		
		this.end();
	}
	
	/**
	 * Clears the whole target to opaque black before drawing, so anything outside the rectangle
	 * ends up black; invertY flips the projection vertically.
	 */
	public void drawTexture(Texture t, float x, float y, float width, float height, boolean invertY)
	{
		float mWidth = this.getWidth();
		float mHeight = this.getHeight();
		
		this.begin();
		
		SpriteBatch mBatch = new SpriteBatch(1, null);
		OrthographicCamera mCamera = new OrthographicCamera();
		mCamera.setToOrtho(false, mWidth, mHeight);
		new com.badlogic.gdx.utils.viewport.FitViewport(mWidth, mHeight, mCamera);	
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		mCamera.update();
		
		Matrix4 mat = mCamera.combined;
		if (invertY)
			mat = new Matrix4().idt().scl(1.0f, -1f, 1f).mul(mat);
		
		mBatch.setProjectionMatrix(mat);
		mBatch.begin();
		mBatch.draw(t, x, y, width, height);
		mBatch.end();
		
		this.end();
		
		mBatch.dispose();
	}
	
	public void drawFrom(RenderTarget src)
	{
		Filter fil = FilterRegistry.createFilter("orientation.normal");
		fil.apply(src, this);
	}
	
	public void drawScaled(RenderTarget src, float scale)
	{
		Filter fil = FilterRegistry.createFilter("orientation.custom");		
		Params p = new Params();
		p.put("orientation", 1);
		p.put("scale", scale);
		fil.applySettings(p);
		
		fil.apply(src, this);
	}
	
	/**
	 * Reads from the framebuffer currently bound, so call begin first to read this target; pack
	 * alignment 1 keeps rows unpadded, so the buffer needs width*height*4 bytes.
	 */
	public void readPixels(Buffer pixels)
	{
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		Gdx.gl.glReadPixels(0, 0, buffer.getWidth(), buffer.getHeight(), GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
	}
	
	public void begin()
	{
		if (buffer != null)
		{
			buffer.begin();
			bound = true;
		}
	}
	
	public float getHeight()
	{
		return buffer.getHeight();
	}
	
	public float getWidth()
	{
		return buffer.getWidth();
	}
	
	public Texture getTexture()
	{
		return buffer.getColorBufferTexture();
	}
	
	/**
	 * Draws this image flipped vertically and centred on a white square as large as its longer
	 * side, e.g. 300x200 gives 300x300 with white 50-pixel bands above and below.
	 */
	public RenderTarget makeSquare()
	{
		float s = (int) Math.max(getWidth(), getHeight());
		RenderTarget result = new RenderTarget(s, s);
		result.begin();
		
		SpriteBatch mBatch = new SpriteBatch(1, null);
		Sprite texReg = new Sprite(this.getTexture());		
		texReg.setCenter(s/2, s/2);
		texReg.setOriginCenter();
		texReg.flip(false, true);

		OrthographicCamera mCamera = new OrthographicCamera();
		mCamera.setToOrtho(false, s, s);
		new com.badlogic.gdx.utils.viewport.FitViewport(s, s, mCamera);
		
		Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		mCamera.update();
		
		mBatch.setProjectionMatrix(mCamera.combined);
		mBatch.begin();
		texReg.draw(mBatch);		
		mBatch.end();
		
		result.end();
		
		mBatch.dispose();
		
		return result;
	}
	
	public void dispose()
	{
		buffer.dispose();
		buffer = null;
	}
}
