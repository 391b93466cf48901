package com.draretra.bonfire.effect;

import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

public class Exposure extends ShaderFilter {

	public Exposure(Params params) {
		super(params);
		this.mode = FilterMode.LINEAR;
	}

	@Override
	public Filter createInstance(Params param) {
		return new Exposure(param);
	}

	@Override
	protected void initShader(RenderTarget src, RenderTarget dest) {
		// Base setup runs first. The shader then sees twice the strength, and every further
		// initShader call doubles it again.
		super.initShader(src, dest);
		this.strength *= 2.0f;
	}

	@Override
	public boolean requiresShader() {
		return true;
	}

	@Override
	protected String getFragmentShaderPath() {
		return NativeLib.a(621);
	}
}
