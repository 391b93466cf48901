/*
 * Keeps one photo as three render targets and redraws it whenever the loaded filter or its
 * settings change. backup holds the image as first loaded, base is the source each filter draws
 * from, and current is the shown result; resetBase commits current into base and resetAll restores
 * both from backup. Listener queues run after the matching load, update, redraw, orientation or
 * resize step. A filter must be loaded before the setters and getters that reach it.
 */
package com.draretra.bonfire.page;

import com.badlogic.gdx.graphics.Texture;
import com.draretra.bonfire.Job;
import com.draretra.bonfire.JobQueue;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.FilterRegistry;
import com.draretra.bonfire.effect.Offset;

public class Page
{
	private String effectName = null;
	protected RenderTarget backup = null;
	protected RenderTarget base = null;
	protected RenderTarget current = null;
	
	private Filter effect = null;

	private JobQueue onLoad = new JobQueue();
	private JobQueue onUpdate = new JobQueue();
	private JobQueue onRedraw = new JobQueue();
	private JobQueue onOrientationChange = new JobQueue();
	private JobQueue onResize = new JobQueue();
	
	public Page(RawImage img)
	{		
		if (img != null)
		{
			base = new RenderTarget(img);
			backup = new RenderTarget(base);
			// Clears the RawImage once base holds its pixels; backup and current are copied from
			// base, not from the image.
			img.reset();
			current = new RenderTarget(base);
		}
	}
	
	/**
	 * Draws base through the filter into current, so settings never pile up: each call starts
	 * again from base.
	 */
	private void applyEffect()
	{		
		effect.apply(base, current);		
		onRedraw.runAll();
	}
	
	private void applyOrientation()
	{
		current.drawFrom(base);		
		onOrientationChange.runAll();
	}
	
	public Texture getTexture()
	{
		return current.getTexture();
	}
	
	public void setStrength(float value)
	{
		effect.setStrength(value);
		applyEffect();
	}
	
	public void setCircle(com.badlogic.gdx.math.Circle circle)
	{
		effect.setCircle(circle);
		applyEffect();
	}
	
	public void addLoadListener(Job job)
	{
		onLoad.addJob(job);
	}
	
	/**
	 * Unlike tryLoadEffect, this only swaps in the filter and runs load listeners; current is not
	 * redrawn or resized.
	 */
	public void loadEffect(String name, boolean forcePhotoSize)
	{
		if (FilterRegistry.getFilterEntry(name) == null)
			return;
				
		if (effect != null)
		{
			effect.release();
			effect = null;
		}

		effectName = new String(name);
		
		effect = FilterRegistry.createFilter(effectName);
		effect.setOutputBuffer(backup);
					
		onLoad.runAll();
	}
	
	/**
	 * Returns false, leaving the old filter in place, when the name is not registered; otherwise
	 * the old filter is released first.
	 */
	public boolean tryLoadEffect(String name, boolean forcePhotoSize)
	{
		if (FilterRegistry.getFilterEntry(name) == null)
			return false;
				
		if (effect != null)
		{
			effect.release();
			effect = null;
		}

		effectName = new String(name);
		
		effect = FilterRegistry.createFilter(effectName);
		effect.setOutputBuffer(backup);
					
		this.onLoad.runAll();

		// Normal mode renders from base; if base is 800x600 and the filter reports 600x800,
		// current is replaced by a 600x800 target and resize listeners run before drawing.
		if (!forcePhotoSize)
		{
			Offset sz = new Offset();
			sz.dx = (int) base.getWidth();
			sz.dy = (int) base.getHeight();
			Offset needSize = effect.getOutputSize(sz);
			
			if (current.getWidth() != needSize.dx ||
					current.getHeight() != needSize.dy)
			{				
				current.dispose();
				current = new RenderTarget(needSize.dx, needSize.dy);
				
				if (effect.requiresShader())
					applyOrientation();

				this.onResize.runAll();
			}
			
			// Non-shader filters and shader filters with alpha support are drawn now; other shader
			// filters show base unchanged.
			if (!effect.requiresShader())
				applyEffect();
			else
			{
				if (!effect.supportsAlpha())
					applyOrientation();
				else
					applyEffect();
			}
		
			if (effectName.equals("orientation.normal"))
				onOrientationChange.runAll();
		}
		else
		{			
			// Photo-size mode bakes the filter into current itself, sized from current rather than
			// base, so repeated calls stack.
			Offset sz = new Offset();
			sz.dx = (int) current.getWidth();
			sz.dy = (int) current.getHeight();
			Offset needSize = effect.getOutputSize(sz);
			
			RenderTarget next = new RenderTarget(needSize.dx, needSize.dy);
			
			effect.apply(current, next);
			
			current.dispose();
			current = next;
						
			this.onRedraw.runAll();
			this.onResize.runAll();		
		}
		
		onUpdate.runAll();
		return true;
	}
	
	public void setMatrix(float[] mat)
	{	
		effect.setTintValues(mat);
		applyEffect();
	}
	
	public RenderTarget getCurrent()
	{
		return current;
	}
	
	public void addUpdateListener(Job listener)
	{
		onUpdate.addJob(listener);
	}
	
	public void dispose()
	{		
		if (backup != null)
		{
			backup.dispose();
			backup = null;
		}
		
		if (base != null)
		{
			base.dispose();
			base = null;
		}
		
		if (current != null)
		{
			current.dispose();
			current = null;
		}
		
		if (effect != null)
		{
			effect.release();
			effect = null;
		}
	}
	
	public void addRedrawListener(Job job)
	{
		this.onRedraw.addJob(job);
	}
	
	/**
	 * Commits current as the new base, reusing base's buffer when sizes match, and drops the
	 * filter so later filters start from the committed result.
	 */
	public void resetBase()
	{		
		if (base.getWidth() == current.getWidth() &&
		base.getHeight() == current.getHeight())
		{
			base.drawFrom(current);
		}
		else
		{
			base.dispose();
			base = new RenderTarget(current);
		}
		
		onLoad.runAll();
		
		if (effect != null)
		{
			effect.release();
			effect = null;
		}
	}
	
	public void addOrientationListener(Job job)
	{
		onOrientationChange.addJob(job);
	}
	
	/**
	 * Restores base and current from backup, undoing every commit.
	 */
	public void resetAll()
	{
		if (base.getWidth() == backup.getWidth() &&
		base.getHeight() == backup.getHeight())
		{
			base.drawFrom(backup);
		}
		else
		{
			base.dispose();
			base = new RenderTarget(backup);
		}
		
		if (current.getWidth() == backup.getWidth() &&
		current.getHeight() == backup.getHeight())
		{
			current.drawFrom(backup);
		}
		else
		{
			current.dispose();
			current = new RenderTarget(backup);
		}
		
		onLoad.runAll();
		onResize.runAll();
		
		if (effect != null)
		{
			effect.release();
			effect = null;
		}
	}
	
	public void addResizeListener(Job job)
	{
		onResize.addJob(job);
	}
	
	/**
	 * False when no filter is loaded or when the loaded one does not need a shader.
	 */
	public boolean hasEffect()
	{
		return (this.effect != null) ? effect.requiresShader() : false;
	}
	
	public Filter.FilterMode getEffectType()
	{
		return effect.getMode();
	}
	
	public float getEffectValue()
	{
		return effect.getStrength();
	}
	
	public float[] getMatrixValues()
	{
		return effect.getTint();
	}
	
	public RenderTarget getBase()
	{
		return this.base;
	}
	
	public RenderTarget getBackup()
	{
		return this.backup;
	}
	
	public com.badlogic.gdx.math.Circle getCircle()
	{
		return effect.getCircle();
	}
}
