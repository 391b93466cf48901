/*
 * Duotone filter holding a shadow and a highlight colour as 0..1 RGB vectors and uploading both to
 * the shader as u_shadow and u_highlight. applySettings resets both to fixed values, and setColors
 * can replace them afterwards.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

public class DuotoneTint extends ShaderFilter {
    private Vector3 shadowColor;
    private Vector3 highlightColor;

    public DuotoneTint(Params p) {
        super(p);
    }

    @Override
    public Filter createInstance(Params p) {
        return new DuotoneTint(p);
    }

    @Override
    protected String getFragmentShaderPath() {
        return NativeLib.a(651);
    }

    @Override
    protected void setOnlineParam(ShaderProgram shader, RenderTarget source, RenderTarget dest) {

        // Copies the vector components into fresh three-float arrays on each call; both colours
        // must be non-null by then, or the field access throws.
        shader.setUniform3fv("u_shadow", new float[] {this.shadowColor.x, this.shadowColor.y, this.shadowColor.z}, 0, 3);
        shader.setUniform3fv("u_highlight",  new float[] {this.highlightColor.x, this.highlightColor.y, this.highlightColor.z}, 0, 3);
    }

    public void setColors(Vector3 shadow, Vector3 highlight) {
        // Keeps the given vectors themselves, so later changes to them show up at the next upload.
        this.shadowColor = shadow;
        this.highlightColor = highlight;
    }

    @Override
    public void applySettings(Params p) {
        // Ignores p; channel bytes are divided by 255 to reach 0..1, e.g. 99 / 255 is about 0.388.
        this.shadowColor = new Vector3(99 / 255.f, 68 / 255.f, 28 / 255.f);
        this.highlightColor = new Vector3(255 / 255.f, 245 / 255.f, 216 / 255.f);
    }

}
