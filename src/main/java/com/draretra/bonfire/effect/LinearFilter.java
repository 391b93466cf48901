package com.draretra.bonfire.effect;

import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

public class LinearFilter extends ShaderFilter {

    public LinearFilter(Params config) {
        super(config);
        // Fixed to LINEAR so that setOnlineParam passes strength to the shader.
        this.mode = FilterMode.LINEAR;
    }

    @Override
    public Filter createInstance(Params config) {
        return new LinearFilter(config);
    }

    @Override
    protected void initShader(RenderTarget srcBuffer, RenderTarget dstBuffer) {
        super.initShader(srcBuffer, dstBuffer);
        // Doubles strength on every initShader call, after the base setup. Starting from 0.25, the
        // first apply sends 0.5.
        this.strength = 2f*this.strength;
    }

    @Override
    public boolean requiresShader() {
        return true;
    }

    @Override
    protected String getFragmentShaderPath() {
        // Keeps the base vertex shader and replaces only the fragment shader.
        return NativeLib.a(617);
    }
    
}
