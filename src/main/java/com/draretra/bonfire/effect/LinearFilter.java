/*
 * A shader filter that picks its own fragment shader and passes its strength to the shader as
 * onlineParam.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

public class LinearFilter extends ShaderFilter {

    public LinearFilter(Params config) {
        super(config);
        // Set after super(config), so the mode is LINEAR whatever applySettings chose.
        this.mode = FilterMode.LINEAR;
    }

    @Override
    public Filter createInstance(Params config) {
        return new LinearFilter(config);
    }

    @Override
    protected void setOnlineParam(ShaderProgram sh, RenderTarget srcBuffer, RenderTarget dstBuffer) {
        // Sends twice the strength on every apply; strength itself stays as set. 0.25 sends 0.5.
        sh.setUniformf("onlineParam", 2f*this.strength);
    }

    @Override
    public boolean requiresShader() {
        return true;
    }

    @Override
    protected String getFragmentShaderPath() {
        return NativeLib.a(617);
    }
    
}
