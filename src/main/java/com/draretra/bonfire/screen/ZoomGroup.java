package com.draretra.bonfire.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.b_2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Pools;
import com.draretra.bonfire.ImageUtils;

/**
 * Overlay placed relative to target. position.a and position.b are fractions of the target's k()
 * and l(), and position.c sets the side length.
 */
public class ZoomGroup extends Image {
	private Image target;

	private b_2 position = new b_2();

	public ZoomGroup(Texture drawable, Image targetSprite) {
		super(drawable);
		this.target = targetSprite;
		a(new ZoomListener());
	}

	public b_2 getPosition() {
		return position;
	}
	
	public void layoutOnTarget() {
		float w = target.k();
		float h = target.l();
	
		// With w = 400, h = 300 and position (0.5, 0.5, 0.25): s = 200, x = target.i() + 100 and y
		// = target.j() + 50. The same s goes to both d and e.
		float s = position.c * 2f * w;
		float x = target.i() + w * position.a - s / 2;
		float y = target.j() + h * position.b - s / 2;

		b(x);
		c(y);
		d(s);
		e(s);
	}

	public void zoomTo(float x, float y, float scale) {
		position.a(x, y, scale);
		layoutOnTarget();
		// The event goes back to the pool right after fire returns, so listeners must not keep it.
		ChangeListener.ChangeEvent changeEvent = Pools.b(ChangeListener.ChangeEvent.class);
		fire(changeEvent);
		Pools.free(changeEvent);
	}

	public void zoomTo(b_2 pos) {
		zoomTo(pos.a, pos.b, pos.c);
	}

	private class ZoomListener extends ActorGestureListener {
		@Override
		public void zoom(InputEvent event, float initialDistance, float distance) {
			super.zoom(event, initialDistance, distance);

			float diff = distance - initialDistance;
			// Fingers moving from 100 to 150 px apart give 0.02·50/100 = 0.01, a 1% change per
			// event.
			float scale = 0.02f * diff / initialDistance;

			float targetW = target.k();
			float targetH = target.l();
			float w = k();

			// A 400×300 target gives maxW = 440 and minW = 60.
			float maxW = Math.max(targetW, targetH) * 1.1f;
			float minW = Math.min(targetW, targetH) / 5f;
			// Exact equality only catches a width that was already clamped to a bound. The clamp
			// below handles every other case.
			if ((scale > 0f && w == maxW) || (scale < 0f && w == minW)) {
				return;
			}

			w = w + scale * w;
			w = com.badlogic.gdx.math.f.a(w, minW, maxW);

			// Inverse of s = c·2·w in layoutOnTarget: w = 200 on a 400-wide target gives 0.25.
			float r = w / 2 / targetW;
			zoomTo(position.a, position.b, r);
		}

		@Override
		public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
			super.pan(event, x, y, deltaX, deltaY);

			float screenSizeX = Gdx.graphics.getWidth();
			float screenSizeY = Gdx.graphics.getHeight();

			float targetW = target.k();
			float targetH = target.l();
			float w = k();

			float targetLeft = i() + deltaX - target.i();
			float targetTop = j() + deltaY - target.j();
			float dimenBand = Math.min(w, targetW);
			// The deviation passed in is 75% of the smaller of w and the target's size on that
			// axis.
			float maxDeviation = dimenBand * 0.75f;
			targetLeft = ImageUtils.computeLerpOffset(targetLeft, maxDeviation, w, targetW);
			dimenBand = Math.min(w, targetH);
			maxDeviation = dimenBand * 0.75f;
			targetTop = ImageUtils.computeLerpOffset(targetTop, maxDeviation, w, targetH);

			// Inverts layoutOnTarget. There s/2 = position.c·targetW, so a = (left + d)/targetW
			// and b = (top + d)/targetH.
			float d = position.c * targetW;
			float x2 = (targetLeft + d) / targetW;
			float y2 = (targetTop + d) / targetH;

			zoomTo(x2, y2, position.c);
		}
	}
}
