package com.draretra.bonfire.effect;

import com.badlogic.gdx.f_2;
import com.badlogic.gdx.graphics.g2d.j;
import com.badlogic.gdx.graphics.glutils.q;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

/**
 * Base class for filters that render through a shader program.
 */
public abstract class ShaderFilter extends Filter {

    /** shader for this filter **/
    protected q shader;
    
    public ShaderFilter(Params config) {
        super(config);
    }

    @Override
    public void release() {
        // The shader is disposed and then nulled, so calling release a second time does nothing
        // further. The next apply builds a fresh shader.
        if (shader != null) {
            shader.dispose();
            shader = null;
        }
        super.release();
    }
    
    /**
     * Set supplied shader's online control param.
     */
    protected void setOnlineParam(q sh, RenderTarget srcBuffer, RenderTarget dstBuffer) {
        // Only filters that require a shader and run in LINEAR mode pass strength to the shader.
        // In every other case the onlineParam uniform is left untouched.
        if (requiresShader() && getMode() == FilterMode.LINEAR) {
            sh.a("onlineParam", strength);
        }
    }

    /**
     * Renders srcBuffer through the shader into dstBuffer.
     */
    public void apply(RenderTarget srcBuffer, RenderTarget dstBuffer) {

        // The shader is built on the first apply, or on the first apply after applySettings has
        // dropped it.
        initShader(srcBuffer, dstBuffer);

        float texWidth = srcBuffer.getWidth();
        float texHeight = srcBuffer.getHeight();
        float vpWidth = dstBuffer.getWidth();
        float vpHeight = dstBuffer.getHeight();
        
        j sprite = new j(srcBuffer.getTexture());
        sprite.b(vpWidth / 2, vpHeight / 2);
        sprite.a();
        sprite.a(false, true);
        
        if (dstBuffer != null) {
            dstBuffer.begin();
        }

        com.badlogic.gdx.graphics.k camera = new com.badlogic.gdx.graphics.k();
        camera.a(false, vpWidth, vpHeight);
        
        new com.badlogic.gdx.utils.c.b_2(com.badlogic.gdx.utils.aa.none, vpWidth, vpHeight, camera);
        
        // A new batch is created for every apply and disposed before the call returns.
        com.badlogic.gdx.graphics.g2d.k batch = new com.badlogic.gdx.graphics.g2d.k(1, shader);
        batch.a(camera.f);
        batch.a();
        batch.a(shader);

        setOnlineParam(shader, srcBuffer, dstBuffer);
        // preProcess runs after onlineParam is set and before the sprite is drawn, so a subclass
        // can set more uniforms there.
        preProcess(srcBuffer, dstBuffer);
        
        f_2.h.glActiveTexture(33984);
        srcBuffer.getTexture().g();
       
        sprite.a(batch);
        batch.b();
        if (dstBuffer != null) {
            dstBuffer.end();
        }
        batch.dispose();
        // postProcess runs after the target has ended and the batch has been disposed.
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
        return NativeLib.lookup(662);
    }

    /**
     * Fragment shader for this filter.
     */
    protected String getFragmentShaderPath() {
        return NativeLib.lookup(661);
    }

    /**
     * Initializes shader if not already initialized.
     */
    protected void initShader(RenderTarget srcBuffer, RenderTarget dstBuffer) {

        // check shader
        if (shader == null) {

            // Subclasses pick their shaders by overriding these two getters. The getters are only
            // read while shader is null.
            String vertShader = getVertexShaderPath();
            String fragShader = getFragmentShaderPath();
            shader = new q(vertShader, fragShader);
            if (shader.c() == false) {
            }
            
        }
    }

    @Override
    public void applySettings(Params config) {
        super.applySettings(config);
        // With shader null, the next apply builds a new shader from the current path getters.
        shader = null;
    }
    
}
