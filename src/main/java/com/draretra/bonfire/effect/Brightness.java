/*
 * Brightness filter in LINEAR mode that rescales the inherited strength after the base shader
 * setup and passes it to the shader as the shadows value, with highlights fixed at 1.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

public class Brightness extends ShaderFilter {

    public Brightness(Params p) {
        super(p);
        mode = ShaderFilter.FilterMode.LINEAR;
    }

    @Override
    public Filter createInstance(Params p) {
        return new Brightness(p);
    }

    @Override
    protected String getFragmentShaderPath() {
        return NativeLib.a(619);
    }

    @Override
    protected void setOnlineParam(ShaderProgram shader, RenderTarget source, RenderTarget dest) {
        shader.setUniformf("shadows", strength);
        shader.setUniformf("highlights", 1.f);
    }

    @Override
    protected void initShader(RenderTarget source, RenderTarget dest) {
        super.initShader(source, dest);
        // Maps strength from 0..1 into 1..3 and overwrites the field itself, e.g. 0.5 becomes 1 +
        // 0.5 * 2 = 2.
        strength = 1.f + strength * 2.f;
    }

    @Override
    public boolean requiresShader() {
        return true;
    }
}
