/*
 * Draws an image through a fragment shader that also samples a blend target. Before drawing,
 * preProcess binds that target to texture unit 1, and setOnlineParam sets the sampler st to unit 1
 * and sends the size of one dst pixel. setBlendBuffer must be called first, or preProcess throws
 * NullPointerException.
 */
package com.draretra.bonfire.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.Params;
import com.draretra.bonfire.effect.ShaderFilter;
import com.draretra.bonfire.page.RenderTarget;

public class StippleEffect extends ShaderFilter {
	private RenderTarget blendBuffer;
	
	public StippleEffect(Params params) {
		super(params);
	}

	@Override
	public Filter createInstance(Params params) {
		return new StippleEffect(params);
	}
	
	@Override
	protected String getFragmentShaderPath() {
		return NativeLib.a(658);
	}
	
	@Override
	protected void setOnlineParam(ShaderProgram shader, RenderTarget src, RenderTarget dst) {
		float dstW = dst.getWidth();
		float dstH = dst.getHeight();
		
		// For a 1024-pixel-wide dst, imageWidthFactor is 1/1024 ≈ 0.000977. Height is handled the
		// same way.
		shader.setUniformf("imageWidthFactor", 1f / dstW);
		shader.setUniformf("imageHeightFactor", 1f / dstH);
		// This matches the unit the blend texture is bound to in preProcess.
		shader.setUniformi("st", 1);
	}
	
	public void setBlendBuffer(RenderTarget blendBuffer) {
		this.blendBuffer = blendBuffer;
	}
	
	@Override
	protected void preProcess(RenderTarget src, RenderTarget dst) {
		// Bind the blend texture
		Gdx.gl20.glActiveTexture(Gdx.gl20.GL_TEXTURE1);
		blendBuffer.getTexture().bind();
	}
}
