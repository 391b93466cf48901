/*
 * Gain filter in LINEAR mode that doubles the inherited strength after the base shader setup; its
 * fragment shader comes from a numbered NativeLib resource.
 */
package com.draretra.bonfire.effect;

import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

public class DoubleGain extends ShaderFilter {

    public DoubleGain(Params p) {
        super(p);
        mode = ShaderFilter.FilterMode.LINEAR;
    }

    @Override
    public Filter createInstance(Params p) {
        return new DoubleGain(p);
    }

    @Override
    protected String getFragmentShaderPath() {
        return NativeLib.a(623);
    }

    @Override
    protected void initShader(RenderTarget source, RenderTarget dest) {
        super.initShader(source, dest);
        // Overwrites the field in place, e.g. 0.4 becomes 0.8.
        strength = 2.f * strength;
    }

    @Override
    public boolean requiresShader() {
        return true;
    }
}
