/*
 * Draws an image through the shader pair that NativeLib.a returns for 648 (vertex) and 657
 * (fragment). The only uniforms sent are the size of one dst pixel on each axis.
 */
package com.draretra.bonfire.effects;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.Params;
import com.draretra.bonfire.effect.ShaderFilter;
import com.draretra.bonfire.page.RenderTarget;

public class TexelFactorEffect extends ShaderFilter {
	public TexelFactorEffect(Params params) {
		super(params);
	}
	
	@Override
	public Filter createInstance(Params params) {
		return new TexelFactorEffect(params);
	}
	
	@Override
	protected String getVertexShaderPath() {
		return NativeLib.a(648);
	}
	
	@Override
	protected String getFragmentShaderPath() {
		return NativeLib.a(657);
	}

	@Override
	protected void setOnlineParam(ShaderProgram shader, RenderTarget src, RenderTarget dst) {
		// These are reciprocals of dst's size. A 480-high dst gives imageHeightFactor ≈ 0.00208.
		float snk_w = dst.getWidth();
		float snk_h = dst.getHeight();
	
		shader.setUniformf("imageWidthFactor", 1f /snk_w);
		shader.setUniformf("imageHeightFactor", 1f /snk_h);
	}
}
