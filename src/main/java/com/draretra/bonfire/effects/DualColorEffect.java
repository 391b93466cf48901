package com.draretra.bonfire.effects;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.m;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.Params;
import com.draretra.bonfire.effect.ShaderFilter;
import com.draretra.bonfire.page.RenderTarget;

/**
 * Two-colour variant with no extra texture unit. configure must run before the first render, or
 * the colour reads throw NullPointerException.
 */
public class DualColorEffect extends ShaderFilter {
	private m fillColor;
	private m foreColor;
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
		return NativeLib.getString(656);
	}
	
	@Override
	protected void setOnlineParam(ShaderProgram shader, RenderTarget src, RenderTarget dst) {
		// Each colour is sent as three floats taken from its a, b and c fields.
		shader.b("u_fillcolor", new float[]{fillColor.a, fillColor.b, fillColor.c}, 0, 3);
		shader.b("u_forecolor", new float[]{foreColor.a, foreColor.b, foreColor.c}, 0, 3);
		shader.setUniformf("u_fillThresh", fillThresh);
		shader.setUniformf("u_xdog_scale", xdogScale);
	}
	
	public void configure(m fillColor, m foreColor, float fillThresh, 
			float xdogScale) {
		this.fillColor = fillColor;
		this.foreColor = foreColor;
		this.fillThresh = fillThresh;
		this.xdogScale = xdogScale;
	}
}
