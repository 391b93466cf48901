/*
 * Exposure adjustment drawn by a single fragment shader, whose path comes from NativeLib, in
 * LINEAR filter mode. Per draw it uploads only a uniform derived from the filter's strength.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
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
	protected void setOnlineParam(ShaderProgram shader, RenderTarget src, RenderTarget dest) {
		// The shader sees twice the strength; strength itself stays as set.
		shader.setUniformf("onlineParam", 2.0f * this.strength);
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
