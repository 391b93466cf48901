/*
 * Single-pass blur that draws the source texture into dest through one of two fragment shaders.
 * Each apply call builds its own shader program, camera and one-sprite batch, draws once, then
 * disposes the batch and the shader.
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

public class DirectionalBlur extends Filter {
    /**
     * True picks the first of the two fragment shader resources in apply, false the second.
     */
    private boolean horizontal = true;

    public DirectionalBlur(Params p) {
        super(p);
    }

    @Override
    public Filter createInstance(Params p) {
        return new DirectionalBlur(p);
    }

    @Override
    public void apply(RenderTarget source, RenderTarget dest) {
        source.getWidth();
        source.getHeight();

        float dWidth = dest.getWidth();
        float dHeight = dest.getHeight();

        Sprite region = new Sprite(source.getTexture());
        // The sprite keeps the source texture's size, is centred on dest and is flipped vertically
        // before drawing.
        region.setCenter(dWidth / 2, dHeight / 2);
        region.setOriginCenter();
        region.flip(false, true);

        // Create shaders
        String vsPath = NativeLib.a(648);
        String fsPath = horizontal ? NativeLib.a(649) : NativeLib.a(650);

        ShaderProgram shader = new ShaderProgram(vsPath, fsPath);
        // A failed compile is only logged; drawing still goes ahead with that program.
        if (!shader.isCompiled()) {
            Gdx.app.error(getClass().getSimpleName(), shader.getLog());
        }

        if(dest != null) dest.begin();

        OrthographicCamera projectionMatrix = new OrthographicCamera();
        projectionMatrix.setToOrtho(false, dWidth, dHeight);
        new ScalingViewport(Scaling.none, dWidth, dHeight, projectionMatrix);
        SpriteBatch screenSpriteBatch = new SpriteBatch(1, shader);
        screenSpriteBatch.setProjectionMatrix(projectionMatrix.combined);

        // Clears whatever target is bound, dest when given, to opaque black before the draw.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        screenSpriteBatch.begin();
        screenSpriteBatch.setShader(shader);
        // Uniforms are set after batch begin, when the batch has bound the program; each factor is
        // one texel step, e.g. a dest 800 wide gives 1 / 800 = 0.00125.
        shader.setUniformf("imageWidthFactor", 1.0f / dWidth);
        shader.setUniformf("imageHeightFactor", 1.0f / dHeight);
        region.draw(screenSpriteBatch);
        screenSpriteBatch.end();
        if (dest != null) dest.end();
        screenSpriteBatch.dispose();
        shader.dispose();
    }
}
