/*
 * Builds a processed copy of the source once, then on every apply runs an Inverse pass from that
 * copy to dest with the current strength. The copy in glowBuffer persists until release, so src is
 * read only on the first apply.
 */
package com.draretra.bonfire.effect;

import com.draretra.bonfire.page.RenderTarget;

public class Glow extends ShaderFilter {
	RenderTarget glowBuffer;
	Inverse glowStage;

	public Glow(Params params) {
		super(params);
		this.mode = FilterMode.LINEAR;
		this.glowBuffer = null;
		this.glowStage = null;
	}

	@Override
	public Filter createInstance(Params param) {
		return new Glow(param);
	}

	@Override
	public void release() {
		super.release();
		if (glowBuffer != null) {
			glowBuffer.dispose();
			glowBuffer = null;
		}
		if (glowStage != null) {
			glowStage.release();
			glowStage = null;
		}
	}

	@Override
	public void apply(RenderTarget src, RenderTarget dest) {
		if (glowBuffer == null) {
			initShader(src, dest);
		}
		glowStage.setStrength(this.strength);
		glowStage.apply(glowBuffer, dest);
	}

	@Override
	protected void initShader(RenderTarget src, RenderTarget dest) {
		int w = (int) src.getWidth();
		int h = (int) src.getHeight();

		// Runs a fixed chain at source size: DoubleGain 0.4, then ShadowHighlight -0.5 (whose
		// highlights factor is 2 * -0.5 + 1 = 0), then Brightness 0.25. Each temporary target is
		// disposed once read.
		DoubleGain d = new DoubleGain(null);
		d.setStrength(0.4f);
		RenderTarget strongLight = new RenderTarget(w, h);
		d.apply(src, strongLight);
		d.release();

		ShadowHighlight s = new ShadowHighlight(null);
		s.setStrength(-0.5f);
		RenderTarget augmentColor = new RenderTarget(w, h);
		s.apply(strongLight, augmentColor);
		s.release();
		strongLight.dispose();

		Brightness b = new Brightness(null);
		b.setStrength(0.25f);
		glowBuffer = new RenderTarget(w, h);
		b.apply(augmentColor, glowBuffer);
		b.release();
		augmentColor.dispose();
		glowStage = new Inverse(null);
	}

	@Override
	public boolean requiresShader() {
		return true;
	}

	@Override
	public boolean supportsAlpha() {
		return true;
	}
}
