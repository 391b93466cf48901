/*
 * Fill pass with its own vertex and fragment shader resources that gives the shader a second
 * texture on unit 1 as u_texFill; that texture comes from the render target passed to setSource.
 */
package com.draretra.bonfire.effect.pass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.Params;
import com.draretra.bonfire.effect.ShaderFilter;

public class TextureFill extends ShaderFilter {

    /**
     * Has the same name as the preProcess and setOnlineParam parameters; preProcess reads this
     * field through this.source, not its parameter.
     */
    RenderTarget source;

    public TextureFill(Params p) {
        super(p);
    }

    @Override
    public Filter createInstance(Params p) {
        return new TextureFill(p);
    }

    @Override
    protected String getVertexShaderPath() {
        return NativeLib.a(634);
    }

    @Override
    protected String getFragmentShaderPath() {
        return NativeLib.a(633);
    }

    @Override
    protected void setOnlineParam(ShaderProgram shader, RenderTarget source, RenderTarget dest) {
        shader.setUniformi("u_texFill", 1);
    }

    public void setSource(RenderTarget val) {
        source = val;
    }

    @Override
    protected void preProcess(RenderTarget source, RenderTarget dest) {
        // Binds on unit 1 to match u_texFill; setSource must have supplied a non-null target
        // first.
        Gdx.gl20.glActiveTexture(Gdx.gl20.GL_TEXTURE1);
        this.source.getTexture().bind();
    }
}
