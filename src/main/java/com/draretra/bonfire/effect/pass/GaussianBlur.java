/*
 * Blur done in two passes that share one fragment shader and differ in their vertex shader. The
 * first pass samples source with imageWidthFactor into a temporary work buffer of dest's size; the
 * second samples that buffer with imageHeightFactor into dest. The radius picks which triplet of
 * shader resources is loaded, and the programs, batch and work buffer are all created and disposed
 * within each apply call.
 */
package com.draretra.bonfire.effect.pass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.Params;

public class GaussianBlur extends Filter {
    /**
     * getValue reports the number each constant was built with, e.g. Radius5 gives 5; apply
     * chooses shaders by constant, not by this number.
     */
    public enum Radius {
        Radius5(5),
        Radius4(4),
        Radius2(2);

        private final int value;

        private Radius(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Set from settings or setRadius; apply needs it non-null, since a switch on a null enum
     * throws NullPointerException.
     */
    private Radius radius;

    public GaussianBlur(Params p) {
        super(p);
    }

    @Override
    public Filter createInstance(Params p) {
        return new GaussianBlur(p);
    }

    @Override
    public void apply(RenderTarget source, RenderTarget dest) {
        source.getWidth();
        source.getHeight();

        float dWidth = dest.getWidth();
        float dHeight = dest.getHeight();

        float dWidthf = dWidth / 2;
        float dHeightf = dHeight / 2;

        Sprite region = new Sprite(source.getTexture());
        region.setCenter(dWidthf, dHeightf);
        region.setOriginCenter();
        region.flip(false, true);

        int fsRes;
        int vs1Res;
        int vs2Res;

        // Each radius maps to a fragment, first-vertex and second-vertex resource; the default
        // branch repeats Radius4 and is not reached by the three constants.
        switch (radius) {
            case Radius5:
                fsRes = 630;
                vs1Res = 631;
                vs2Res = 632;
                break;
            case Radius4:
                fsRes = 627;
                vs1Res = 628;
                vs2Res = 629;
                break;
            case Radius2:
                fsRes = 624;
                vs1Res = 625;
                vs2Res = 626;
                break;
            default:
                fsRes = 627;
                vs1Res = 628;
                vs2Res = 629;
                break;
        }

        // Both passes share the fragment shader and differ in the vertex shader
        String fsPath = NativeLib.a(fsRes);
        String vs1Path = NativeLib.a(vs1Res);

        ShaderProgram shader1 = new ShaderProgram(vs1Path, fsPath);
        // Compile failures are only logged; the pass still runs.
        if (!shader1.isCompiled()) {
            Gdx.app.error(getClass().getSimpleName(), shader1.getLog());
        }

        String vs2Path = NativeLib.a(vs2Res);
        ShaderProgram shader2 = new ShaderProgram(vs2Path, fsPath);
        if (!shader2.isCompiled()) {
            Gdx.app.error(getClass().getSimpleName(), shader2.getLog());
        }

        // The work buffer matches dest's size, so in the second pass its sprite covers dest one to
        // one.
        RenderTarget workBuffer = new RenderTarget(dest.getWidth(), dest.getHeight());
        workBuffer.begin();

        OrthographicCamera projectionMatrix = new OrthographicCamera();
        projectionMatrix.setToOrtho(false, dWidth, dHeight);
        new ScalingViewport(Scaling.none, dWidth, dHeight, projectionMatrix);
        SpriteBatch screenSpriteBatch = new SpriteBatch(1, shader1);
        screenSpriteBatch.setProjectionMatrix(projectionMatrix.combined);

        // This clear happens while the work buffer is bound.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // First pass renders into the work buffer, second pass into dest
        screenSpriteBatch.begin();
        screenSpriteBatch.setShader(shader1);
        // Width step for the first pass, e.g. a dest of 1024x768 gives 1 / 1024 here and 1 / 768
        // in the second pass.
        shader1.setUniformf("imageWidthFactor", 1.0f / dWidth);
        region.draw(screenSpriteBatch);
        screenSpriteBatch.end();
        workBuffer.end();

        // The sprite now shows the work buffer's texture; recentring keeps it aligned on dest.
        region.setTexture(workBuffer.getTexture());
        region.setCenter(dWidthf, dHeightf);
        region.setOriginCenter();

        if(dest != null) dest.begin();

        screenSpriteBatch.begin();
        screenSpriteBatch.setShader(shader2);
        shader2.setUniformf("imageHeightFactor", 1.0f / dHeight);
        region.draw(screenSpriteBatch);
        screenSpriteBatch.end();

        if (dest != null) dest.end();

        // The work buffer is disposed with the rest, so its texture cannot be used after apply
        // returns.
        screenSpriteBatch.dispose();
        workBuffer.dispose();
        shader2.dispose();
        shader1.dispose();
    }

    public void setRadius(Radius val) {
        radius = val;
    }

    @Override
    public void applySettings(Params p) {
        super.applySettings(p);
        // Reads gaussianblur.radius from the params, with Radius4 as the given default.
        radius = p.getOrDefault("gaussianblur.radius", Radius.Radius4);
    }
}
