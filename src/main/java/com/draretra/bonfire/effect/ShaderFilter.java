/*
 * Draws a source render target through a lazily built shader program into a destination target.
 * apply builds the shader on first use through initShader and draws the source as one sprite,
 * using a throwaway SpriteBatch and a camera sized to the destination. Along the way it calls the
 * setOnlineParam, preProcess and postProcess hooks that subclasses override. applySettings and
 * release dispose the program, so the next apply compiles it again.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

/**
 * Base class for filters that render through a shader program.
 */
public abstract class ShaderFilter extends Filter {

    /** shader for this filter **/
    protected ShaderProgram shader;
    
    public ShaderFilter(Params config) {
        super(config);
    }

    @Override
    public void release() {
        if (shader != null) {
            shader.dispose();
            shader = null;
        }
        super.release();
    }
    
    /**
     * Set supplied shader's online control param.
     */
    protected void setOnlineParam(ShaderProgram sh, RenderTarget srcBuffer, RenderTarget dstBuffer) {
        // The base rule sends the uniform only for filters that need a shader and run in LINEAR
        // mode; Filter.requiresShader returns false, so a subclass must override it for this to
        // fire.
        if (requiresShader() && getMode() == FilterMode.LINEAR) {
            sh.setUniformf("onlineParam", strength);
        }
    }

    /**
     * Renders srcBuffer through the shader into dstBuffer.
     */
    public void apply(RenderTarget srcBuffer, RenderTarget dstBuffer) {

        initShader(srcBuffer, dstBuffer);

        float vpWidth = dstBuffer.getWidth();
        float vpHeight = dstBuffer.getHeight();
        
        // The sprite keeps the source texture's size, is centred in the destination viewport and
        // is flipped vertically.
        Sprite sprite = new Sprite(srcBuffer.getTexture());
        sprite.setCenter(vpWidth / 2, vpHeight / 2);
        sprite.setOriginCenter();
        sprite.flip(false, true);
        
        if (dstBuffer != null) {
            dstBuffer.begin();
        }

        com.badlogic.gdx.graphics.OrthographicCamera camera = new com.badlogic.gdx.graphics.OrthographicCamera();
        camera.setToOrtho(false, vpWidth, vpHeight);
        
        new com.badlogic.gdx.utils.viewport.ScalingViewport(com.badlogic.gdx.utils.Scaling.none, vpWidth, vpHeight, camera);
        
        // A one-sprite batch using this filter's shader, created and disposed on each call.
        com.badlogic.gdx.graphics.g2d.SpriteBatch batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch(1, shader);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.setShader(shader);

        // Uniforms are set after batch.begin because begin binds the shader, and a program must be
        // bound before its uniforms can be set.
        setOnlineParam(shader, srcBuffer, dstBuffer);
        preProcess(srcBuffer, dstBuffer);
        
        Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
        srcBuffer.getTexture().bind();
       
        sprite.draw(batch);
        batch.end();
        if (dstBuffer != null) {
            dstBuffer.end();
        }
        batch.dispose();
        // postProcess runs after the destination has ended and the batch is disposed.
        postProcess(srcBuffer, dstBuffer);
    }

    /**
     * Hook called after the shader is set up, before drawing.
     */
    protected void preProcess(RenderTarget srcBuffer, RenderTarget dstBuffer) {
    }

    /**
     * Hook called after drawing.
     */
    protected void postProcess(RenderTarget srcBuffer, RenderTarget dstBuffer) {
    }

    /**
     * Vertex shader for this filter.
     */
    protected String getVertexShaderPath() {
        return NativeLib.a(662);
    }

    /**
     * Fragment shader for this filter.
     */
    protected String getFragmentShaderPath() {
        return NativeLib.a(661);
    }

    /**
     * Initializes shader if not already initialized.
     */
    protected void initShader(RenderTarget srcBuffer, RenderTarget dstBuffer) {

        // check shader
        if (shader == null) {

            String vertShader = getVertexShaderPath();
            String fragShader = getFragmentShaderPath();
            shader = new ShaderProgram(vertShader, fragShader);
            // A failed compile is only logged under the class's simple name; the program stays
            // assigned, so later calls do not try to build it again.
            if (shader.isCompiled() == false) {
                Gdx.app.error(getClass().getSimpleName(), shader.getLog());
            }
            
        }
    }

    @Override
    public void applySettings(Params config) {
        super.applySettings(config);
        // Dropping the program makes the next apply build it again after a settings change.
        if (shader != null) shader.dispose();
        shader = null;
    }
    
}
