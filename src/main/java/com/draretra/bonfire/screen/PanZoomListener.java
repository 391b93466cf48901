/*
 * Moves and resizes an Image in response to pinch and drag gestures, keeping its offsets within
 * the limits of ImageUtils.clampOffset with a margin of 100 against the screen size. After each
 * applied change, it runs the jobs queued through addSample. zoom scales width and height by one
 * fraction, clamps each between a quarter and ten times the preferred size, and shifts the image
 * so its centre stays put. pan adds the drag delta on each axis.
 */
package com.draretra.bonfire.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.draretra.bonfire.ImageUtils;
import com.draretra.bonfire.Job;
import com.draretra.bonfire.JobQueue;

public class PanZoomListener extends ActorGestureListener {
	/**
	 * Holds the jobs added by addSample, which run after every applied zoom or pan.
	 */
	private JobQueue inertia = new JobQueue();
	private Image target;

	public PanZoomListener(Image target) {
		super();
		this.target = target;
	}

	@Override
	public void zoom(InputEvent event, float initialDistance, float distance) {
		super.zoom(event, initialDistance, distance);

		float diff = distance - initialDistance;
		// distance is measured from the start of the gesture. initialDistance 100 and distance 150
		// give 0.02·50/100 = 0.01, so each zoom event grows the size by 1%.
		float scale = 0.02f * diff / initialDistance;

		float targetW = target.getWidth();
		// Bounds are 10× and ¼ of target.getPrefWidth(). For getPrefWidth() = 800 that gives 8000 and 200.
		float maxW = target.getPrefWidth() * 10f;
		float minW = target.getPrefWidth() / 4f;
		// The resize is skipped when the width already sits at a bound and the pinch pushes
		// further. The exact equality works because clamp lands exactly on the bound.
		if (!(scale > 0f && targetW == maxW) && !(scale < 0f && targetW == minW)) {
			float dw = targetW * scale;
			float w = targetW + dw;
			// With getPrefWidth() = 800, a width of 7950 grown by 1% is 8029.5, which clamps to
			// 8000.
			w = com.badlogic.gdx.math.MathUtils.clamp(w, minW, maxW);
			float keepCenter = target.getX();
			// Subtracting half the clamped growth spreads the size change to both sides. 40 wider
			// moves it by −20.
			keepCenter -= (w - targetW) / 2;
			// The new left edge is kept within clampOffset's limits, using margin 100, the new
			// width and the screen width.
			keepCenter = ImageUtils.clampOffset(keepCenter, 100f, w, Gdx.graphics.getWidth());
			
			float targetH = target.getHeight();
			// maxW and minW are reused for the height bounds, now taken from getPrefHeight().
			maxW = target.getPrefHeight() * 10f;
			minW = target.getPrefHeight() / 4f;
			// If the height is blocked at its bound, the width change above is dropped as well,
			// since setBounds is only reached here.
			if (!(scale > 0f && targetH == maxW) && !(scale < 0f && targetH == minW)) {
				float dh = scale * targetH;
				float h = targetH + dh;
				h = com.badlogic.gdx.math.MathUtils.clamp(h, minW, maxW);
				float keepVCenter = target.getY();
				keepVCenter -= (h - targetH) / 2;
				keepVCenter = ImageUtils.clampOffset(keepVCenter, 
						100f, h, Gdx.graphics.getHeight());
				
				// Position and size are applied together, and then the queued jobs run.
				target.setBounds(keepCenter, keepVCenter, w, h);
				inertia.runAll();
			}
		}
	}

	@Override
	public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
		super.pan(event, x, y, deltaX, deltaY);

		float screenSizeX = Gdx.graphics.getWidth();
		float screenSizeY = Gdx.graphics.getHeight();

		float targetW = target.getWidth();
		float targetH = target.getHeight();
		
		// For an x of 50 and a deltaX of −20, the edge moves to 30 before clamping.
		float targetLeft = target.getX() + deltaX;
		targetLeft = ImageUtils.clampOffset(targetLeft, 100f, targetW, screenSizeX);
		target.setX(targetLeft);
		
		float targetTop = target.getY() + deltaY;
		targetTop = ImageUtils.clampOffset(targetTop, 100f, targetH, screenSizeY);
		target.setY(targetTop);
		
		// The jobs run after every pan, even when clamping left the image where it was.
		inertia.runAll();
	}
	
	/**
	 * addSample and removeSample change which jobs run after each gesture.
	 */
	public void addSample(Job job) {
		inertia.addJob(job);
	}
	
	public void removeSample(Job job) {
		inertia.removeJob(job);
	}
}
