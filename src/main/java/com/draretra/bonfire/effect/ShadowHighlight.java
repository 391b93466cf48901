/*
 * Shadow and highlight adjustment drawn by one fragment shader in LINEAR mode. The shadows uniform
 * stays fixed at 1.0, and only the highlights uniform follows the filter's strength.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

public class ShadowHighlight extends ShaderFilter {

	public ShadowHighlight(Params params) {
		super(params);
		this.mode = FilterMode.LINEAR;
	}

	@Override
	public Filter createInstance(Params param) {
		return new ShadowHighlight(param);
	}

	@Override
	protected void setOnlineParam(ShaderProgram shader, RenderTarget src, RenderTarget dest) {
		shader.setUniformf("shadows", 1.0f);
		// Maps the strength onto the shader's highlights factor: -0.5 gives 0, 0 gives 1, 0.5
		// gives 2.
		shader.setUniformf("highlights", 2.0f * this.strength + 1.0f);
	}

	@Override
	public boolean requiresShader() {
		return true;
	}

	@Override
	protected String getFragmentShaderPath() {
		return NativeLib.a(619);
	}
}
