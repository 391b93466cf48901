/*
 * Builds a map once from the source with a constant-mode BlendEffect whose strength is
 * selfieParam. Every apply then draws that map to dest through a DoubleGain pass driven by the
 * filter's strength. The map persists until release, so src is read only on the first apply.
 */
package com.draretra.bonfire.effect;

import com.draretra.bonfire.effect.pass.Stylize;
import com.draretra.bonfire.page.RenderTarget;

public class Selfie extends ShaderFilter {

	private float selfieParam;
	private RenderTarget selfieMap;
	private DoubleGain blurEffect;

	public Selfie(Params params) {
		super(params);
		this.mode = FilterMode.LINEAR;
		this.selfieMap = null;
		this.blurEffect = null;
	}

	@Override
	public Filter createInstance(Params param) {
		return new Selfie(param);
	}

	@Override
	public void release() {
		super.release();
		if (selfieMap != null) {
			selfieMap.dispose();
			selfieMap = null;
		}
		if (blurEffect != null) {
			blurEffect.release();
			blurEffect = null;
		}
	}

	@Override
	public void apply(RenderTarget src, RenderTarget dest) {
		if (selfieMap == null) {
			initShader(src, dest);
		}
		// Strength from -0.5 to 0.5 maps linearly onto 0.25 to 0.5: -0.5 gives 0.25, 0 gives 0.375
		// and 0.5 gives 0.5.
		float strength = 0.25f * (this.strength + 0.5f) + 0.25f;
		blurEffect.setStrength(strength);
		blurEffect.apply(selfieMap, dest);
	}

	@Override
	protected void initShader(RenderTarget src, RenderTarget dest) {
		int w = (int) src.getWidth();
		int h = (int) src.getHeight();

		Params ep = new Params();
		ep.put("param.blend_mode", Stylize.Mode.Constant);
		BlendEffect c = new BlendEffect(ep);
		selfieMap = new RenderTarget(w, h);
		c.setStrength(selfieParam);
		c.apply(src, selfieMap);
		c.release();

		blurEffect = new DoubleGain(null);
	}

	@Override
	public void applySettings(Params params) {
		selfieParam = params.getOrDefault("param.effect.selfie.param", 0.0f);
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
