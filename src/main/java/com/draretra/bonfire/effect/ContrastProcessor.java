/*
 * Runs a fragment shader whose path comes from NativeLib, with strength doubled after base shader
 * setup.
 */
package com.draretra.bonfire.effect;

import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

/**
 * Shader filter that applies its fragment shader at twice the configured strength.
 */
public class ContrastProcessor extends ShaderFilter {

    public ContrastProcessor(Params params) {
        super(params);
        mode = Filter.FilterMode.LINEAR;
    }

    @Override
    public Filter createInstance(Params params) {
        return new ContrastProcessor(params);
    }

    @Override
    protected void initShader(RenderTarget src, RenderTarget dst) {
        super.initShader(src, dst);
        // Doubled in place after super.initShader, so the base setup sees the undoubled value and
        // the field keeps the doubled one.
        strength *= 2f;
    }

    @Override
    public boolean requiresShader() {
        return true;
    }

    @Override
    protected String getFragmentShaderPath() {
        return NativeLib.a(618);
    }
}
