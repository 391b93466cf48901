/*
 * Pass that gives its shader a second texture on unit 1 and a factor, using one of three fragment
 * shaders picked by mode2. setBlend sets mode, buffer and factor together, and preProcess binds
 * buffer before drawing.
 */
package com.draretra.bonfire.effect.pass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.Params;
import com.draretra.bonfire.effect.ShaderFilter;

public class Stylize extends ShaderFilter {
    public enum Mode {
        Constant(1),
        Impressionist(2),
        Face(3);

        private final int value;

        private Mode(int val) {
            value = val;
        }
    }

    /**
     * Picks the fragment shader; it is separate from the inherited mode field.
     */
    protected Mode mode2;

    protected RenderTarget buffer;

    protected float strength2;

    public Stylize(Params p) {
        super(p);
    }

    @Override
    public Filter createInstance(Params p) {
        return new Stylize(p);
    }

    @Override
    protected String getFragmentShaderPath() {
        switch (mode2) {
            case Constant:
            return NativeLib.a(603);
        case Impressionist:
            return NativeLib.a(636);
        case Face:
            return NativeLib.a(604);
        default:
            // Returns a literal string, not a resource path, and only for a value outside the
            // three constants; a null mode2 throws in the switch instead.
            return "unsupported mode";
        }
    }

    @Override
    protected void setOnlineParam(ShaderProgram shader, RenderTarget source, RenderTarget dest) {
        // u_blend names texture unit 1, the unit preProcess binds buffer to.
        shader.setUniformi("u_blend", 1);
        shader.setUniformf("u_factor", strength2);
    }

    public void setBlend(Mode mode, RenderTarget source, float factor) {
        // Only a changed mode drops the built program; buffer and factor are replaced on every
        // call.
        if (mode2 != mode) {
            mode2 = mode;
            if (shader != null) {
                shader.dispose();
                shader = null;
            }
        }

        buffer = source;
        strength2 = factor;

    }

    @Override
    public void applySettings(Params p) {
        // Defaults are Constant mode, no buffer and factor 0, so apply must supply a buffer
        // before drawing.
        mode2 = Mode.Constant;
        buffer = null;
        strength2 = 0;
    }

    @Override
    protected void preProcess(RenderTarget source, RenderTarget dest) {
        // Activates unit 1 before binding so buffer lands on the unit u_blend reads; buffer must
        // be non-null here.
        Gdx.gl20.glActiveTexture(Gdx.gl20.GL_TEXTURE1);
        buffer.getTexture().bind();
    }
}
