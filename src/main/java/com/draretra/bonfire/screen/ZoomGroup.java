package com.draretra.bonfire.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Pools;
import com.draretra.bonfire.ImageUtils;

/**
 * Overlay placed relative to target. position.x and position.y are fractions of the target's getWidth()
 * and getHeight(), and position.radius sets the side length.
 */
public class ZoomGroup extends Image {
	private Image target;

	private Circle position = new Circle();

	public ZoomGroup(Texture drawable, Image targetSprite) {
		super(drawable);
		this.target = targetSprite;
		addListener(new ZoomListener());
	}

	public Circle getPosition() {
		return position;
	}
	
	public void layoutOnTarget() {
		float w = target.getWidth();
		float h = target.getHeight();
	
		// With w = 400, h = 300 and position (0.5, 0.5, 0.25): s = 200, x = target.getX() + 100 and y
		// = target.getY() + 50. The same s goes to both setWidth and setHeight.
		float s = position.radius * 2f * w;
		float x = target.getX() + w * position.x - s / 2;
		float y = target.getY() + h * position.y - s / 2;

		setX(x);
		setY(y);
		setWidth(s);
		setHeight(s);
	}

	public void zoomTo(float x, float y, float scale) {
		position.set(x, y, scale);
		layoutOnTarget();
		// The event goes back to the pool right after fire returns, so listeners must not keep it.
		ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);
		fire(changeEvent);
		Pools.free(changeEvent);
	}

	public void zoomTo(Circle pos) {
		zoomTo(pos.x, pos.y, pos.radius);
	}

	private class ZoomListener extends ActorGestureListener {
		@Override
		public void zoom(InputEvent event, float initialDistance, float distance) {
			super.zoom(event, initialDistance, distance);

			float diff = distance - initialDistance;
			// Fingers moving from 100 to 150 px apart give 0.02·50/100 = 0.01, a 1% change per
			// event.
			float scale = 0.02f * diff / initialDistance;

			float targetW = target.getWidth();
			float targetH = target.getHeight();
			float w = getWidth();

			// A 400×300 target gives maxW = 440 and minW = 60.
			float maxW = Math.max(targetW, targetH) * 1.1f;
			float minW = Math.min(targetW, targetH) / 5f;
			// Exact equality only catches a width that was already clamped to a bound. The clamp
			// below handles every other case.
			if ((scale > 0f && w == maxW) || (scale < 0f && w == minW)) {
				return;
			}

			w = w + scale * w;
			w = com.badlogic.gdx.math.MathUtils.clamp(w, minW, maxW);

			// Inverse of s = radius·2·w in layoutOnTarget: w = 200 on a 400-wide target gives 0.25.
			float r = w / 2 / targetW;
			zoomTo(position.x, position.y, r);
		}

		@Override
		public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
			super.pan(event, x, y, deltaX, deltaY);

			float screenSizeX = Gdx.graphics.getWidth();
			float screenSizeY = Gdx.graphics.getHeight();

			float targetW = target.getWidth();
			float targetH = target.getHeight();
			float w = getWidth();

			float targetLeft = getX() + deltaX - target.getX();
			float targetTop = getY() + deltaY - target.getY();
			float dimenBand = Math.min(w, targetW);
			// The deviation passed in is 75% of the smaller of w and the target's size on that
			// axis.
			float maxDeviation = dimenBand * 0.75f;
			targetLeft = ImageUtils.clampOffset(targetLeft, maxDeviation, w, targetW);
			dimenBand = Math.min(w, targetH);
			maxDeviation = dimenBand * 0.75f;
			targetTop = ImageUtils.clampOffset(targetTop, maxDeviation, w, targetH);

			// Inverts layoutOnTarget. There s/2 = position.radius·targetW, so x = (left + d)/targetW
			// and y = (top + d)/targetH.
			float d = position.radius * targetW;
			float x2 = (targetLeft + d) / targetW;
			float y2 = (targetTop + d) / targetH;

			zoomTo(x2, y2, position.radius);
		}
	}
}
