/*
 * Chains two registry-created filters: a pre-effect draws src into a source-sized intermediate
 * target, and art.twist draws that target into dest. Both stages and the target are created lazily
 * on the first apply and released together. applySettings releases them, so a changed pre-effect
 * name is picked up on the next apply.
 */
package com.draretra.bonfire.effect;

import com.draretra.bonfire.page.RenderTarget;

public class Surrealism extends Filter {
	private Filter impressionist;
	private RenderTarget intermediate;
	private Filter twist;
	private boolean slowOnline;
	private String preEffectName;

	public Surrealism(Params params) {
		super(params);
	}

	@Override
	public Filter createInstance(Params param) {
		return new Surrealism(param);
	}

	@Override
	public void release() {
		if (impressionist != null) {
			impressionist.release();
			impressionist = null;
		}
		if (intermediate != null) {
			intermediate.dispose();
			intermediate = null;
		}
		if (twist != null) {
			twist.release();
			twist = null;
		}
		super.release();
	}

	@Override
	public void apply(RenderTarget src, RenderTarget dest) {
		initBuffers(src, dest);
		// Strength goes only to the first stage. twist is flagged for update on every call, as its
		// input is redrawn each time.
		impressionist.setStrength(this.strength);
		impressionist.apply(src, intermediate);
		twist.setNeedsUpdate(true);
		twist.apply(intermediate, dest);
	}

	protected void initBuffers(RenderTarget src, RenderTarget dst) {
		if (impressionist == null) {
			float width = src.getWidth();
			float height = src.getHeight();

			// A name the registry has no entry for falls back to art.impressionist2, and the
			// fallback is stored in preEffectName.
			Object obj = FilterRegistry.getFilterEntry(preEffectName);
			if (obj == null) {
				preEffectName = "art.impressionist2";
			}
			impressionist = FilterRegistry.createFilter(new String(preEffectName));
			intermediate = new RenderTarget(width, height);
			twist = FilterRegistry.createFilter("art.twist");
		}
	}

	@Override
	public void applySettings(Params params) {
		preEffectName = params.getOrDefault("effectSurrealism.pre_effect", preEffectName);
		slowOnline = params.getOrDefault("param.key.slow_online_param", false);

		// The mode is only ever switched to SLOW_LINEAR here, never back, and requiresShader
		// reports the same flag.
		if (slowOnline) {
			this.mode = FilterMode.SLOW_LINEAR;
		}
		release();
	}

	@Override
	public boolean requiresShader() {
		return slowOnline;
	}

	@Override
	public boolean supportsAlpha() {
		return true;
	}
}
