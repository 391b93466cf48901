/*
 * Draws an image through a fragment shader that takes a fill colour, a threshold, a scale and a
 * blend target, all set together by configure. preProcess binds the blend target to texture unit
 * 1, and setOnlineParam sends the three values plus u_blendmap = 1 so the shader samples that
 * unit. configure must run before use, since both methods read its fields without null checks.
 */
package com.draretra.bonfire.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.Params;
import com.draretra.bonfire.effect.ShaderFilter;
import com.draretra.bonfire.page.RenderTarget;

public class XdogFillEffect extends ShaderFilter {
	private Vector3 fillColor;
	private float fillThresh;
	private float xdogScale;
	
	private RenderTarget blendBuffer;
	
	public XdogFillEffect(Params params) {
		super(params);
	}

	@Override
	public Filter createInstance(Params params) {
		return new XdogFillEffect(params);
	}
	
	@Override
	protected String getFragmentShaderPath() {
		return NativeLib.a(655);
	}
	
	@Override
	protected void setOnlineParam(ShaderProgram shader, RenderTarget src, RenderTarget dst) {
		// Only the x, y and z fields of fillColor are sent, as a three-float uniform.
		shader.setUniform3fv("u_fillcolor", new float[]{fillColor.x, fillColor.y, fillColor.z}, 0, 3);
		// The threshold and scale go to the shader as given, with no range checks.
		shader.setUniformf("u_fillThresh", fillThresh);
		shader.setUniformf("u_xdog_scale", xdogScale);
		// The sampler is set to unit 1 to match the bind in preProcess.
		shader.setUniformi("u_blendmap", 1);
	}
	
	/**
	 * Stores the blend target used by preProcess and the values used by setOnlineParam. Passing
	 * null for blendBuffer or fillColor makes the later calls throw.
	 */
	public void configure(RenderTarget blendBuffer, Vector3 fillColor, float fillThresh, 
			float xdogScale) {
		this.blendBuffer = blendBuffer;
		this.fillColor = fillColor;
		this.fillThresh = fillThresh;
		this.xdogScale = xdogScale;
	}
	
	@Override
	protected void preProcess(RenderTarget src, RenderTarget dst) {
		// Bind the blend texture
		Gdx.gl20.glActiveTexture(Gdx.gl20.GL_TEXTURE1);
		blendBuffer.getTexture().bind();
	}
}
