/*
 * Draws an image through a fragment shader with two colours, a fill threshold and a scale set by
 * configure. setOnlineParam sends those four values as uniforms. configure must run first, because
 * setOnlineParam reads fillColor and foreColor directly, and a null colour throws
 * NullPointerException there.
 */
package com.draretra.bonfire.effects;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.Params;
import com.draretra.bonfire.effect.ShaderFilter;
import com.draretra.bonfire.page.RenderTarget;

public class DualColorEffect extends ShaderFilter {
	private Vector3 fillColor;
	private Vector3 foreColor;
	private float fillThresh, xdogScale;
	
	public DualColorEffect(Params params) {
		super(params);
	}

	@Override
	public Filter createInstance(Params params) {
		return new DualColorEffect(params);
	}
	
	@Override
	protected String getFragmentShaderPath() {
		// The fragment shader string is the one NativeLib.a returns for 656. No vertex shader is
		// overridden here.
		return NativeLib.a(656);
	}
	
	@Override
	protected void setOnlineParam(ShaderProgram shader, RenderTarget src, RenderTarget dst) {
		// Each colour is sent as three floats taken from its x, y and z fields.
		shader.setUniform3fv("u_fillcolor", new float[]{fillColor.x, fillColor.y, fillColor.z}, 0, 3);
		shader.setUniform3fv("u_forecolor", new float[]{foreColor.x, foreColor.y, foreColor.z}, 0, 3);
		// The threshold and scale are sent as plain floats, unchanged from configure.
		shader.setUniformf("u_fillThresh", fillThresh);
		shader.setUniformf("u_xdog_scale", xdogScale);
	}
	
	/**
	 * Only the Vector3 references are stored. A later change to either vector shows up on the next
	 * apply.
	 */
	public void configure(Vector3 fillColor, Vector3 foreColor, float fillThresh, 
			float xdogScale) {
		this.fillColor = fillColor;
		this.foreColor = foreColor;
		this.fillThresh = fillThresh;
		this.xdogScale = xdogScale;
	}
}
