/*
 * Inverse filter in LINEAR mode that, after the base shader setup, replaces the inherited strength
 * with -2 times itself.
 */
package com.draretra.bonfire.effect;

import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

public class Inverse extends ShaderFilter {
	
	public Inverse(Params p) {
        super(p);
        mode = ShaderFilter.FilterMode.LINEAR;
    }
	
    @Override
    public Filter createInstance(Params p) {
        return new Inverse(p);
    }
	
	@Override
    protected String getFragmentShaderPath() {
        return NativeLib.a(622);
    }
	
	@Override
    protected void initShader(RenderTarget source, RenderTarget dest) {
        super.initShader(source, dest);
        // Negates and doubles in place, e.g. 0.5 becomes -1.0.
        strength = -2.f * strength;
    }
	
	@Override
    public boolean requiresShader() {
        return true;
    }

}
