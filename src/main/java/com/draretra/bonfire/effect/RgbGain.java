/*
 * Per-channel gain filter in RGB mode that doubles the three inherited tint components after the
 * base shader setup and uploads them together as rgb_param.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

public class RgbGain extends ShaderFilter {

    public RgbGain(Params p) {
        super(p);
        mode = ShaderFilter.FilterMode.RGB;
    }

    @Override
    public Filter createInstance(Params p) {
        return new RgbGain(p);
    }

    @Override
    protected String getFragmentShaderPath() {
        return NativeLib.a(620);
    }

    @Override
    protected void setOnlineParam(ShaderProgram shader, RenderTarget source, RenderTarget dest) {
        // Only the first three tint entries are sent, copied into a new array on each call.
        shader.setUniform3fv("rgb_param", new float[] {tint[0], tint[1], tint[2]}, 0, 3);
    }

    @Override
    protected void initShader(RenderTarget source, RenderTarget dest) {
        super.initShader(source, dest);
        // Each channel is scaled in place, e.g. a tint of (0.5, 1, 0.25) becomes (1, 2, 0.5).
        tint[0] *= 2.f;
        tint[1] *= 2.f;
        tint[2] *= 2.f;
    }

    @Override
    public boolean requiresShader() {
        return true;
    }
}
