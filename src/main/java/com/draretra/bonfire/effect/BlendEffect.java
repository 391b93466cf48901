/*
 * Produces a stylized image by blending two filtered copies of the source. On the first apply it
 * runs the registry filter "art.twist" into sourceBuffer and "art.sketch_soft" into twistBuffer,
 * each at the source size, then creates the Stylize pass; later calls reuse these and only reapply
 * the blend. A later source of another size still blends against the first images until release()
 * disposes them.
 */
package com.draretra.bonfire.effect;

import com.draretra.bonfire.ImageUtils;
import com.draretra.bonfire.effect.pass.Stylize;
import com.draretra.bonfire.page.RenderTarget;

/**
 * 融合模糊处理类
 */
public class BlendEffect extends ShaderFilter {
    // 柔和草图缓存
    private RenderTarget twistBuffer;
    // 扭曲模糊图片
    private RenderTarget sourceBuffer;
    // 融合着色器
    private Stylize blendShader;
    private Stylize.Mode blendMode;

    public BlendEffect(Params parms) {
        super(parms);
        mode = FilterMode.LINEAR;
        sourceBuffer = null;
        twistBuffer = null;
        // Mode passed to Stylize.setBlend; Stylize.Mode.Constant when the params hold no
        // "param.blend_mode".
        this.blendMode = parms.getOrDefault("param.blend_mode", Stylize.Mode.Constant);
    }

    @Override
    public Filter createInstance(Params parms) {
        BlendEffect filter = new BlendEffect(parms);
        return filter;
    }

    @Override
    public void release() {
        if (sourceBuffer != null) {
            sourceBuffer.dispose();
            sourceBuffer = null;
        }
        if (twistBuffer != null) {
            twistBuffer.dispose();
            twistBuffer = null;
        }
        if (blendShader != null) {
            blendShader.release();
            blendShader = null;
        }
        super.release();
    }

    @Override
    public void apply(RenderTarget src, RenderTarget dest) {
        float w = src.getWidth();
        float h = src.getHeight();
        // 融合
        if (blendShader == null) {
            String key = "art.twist";
            sourceBuffer = new RenderTarget(w, h);
            Filter fil = FilterRegistry.createFilter(key);
            fil.apply(src, sourceBuffer);
            fil.release();
            ImageUtils.sleepQuietly(100L);
            // 第二次
            twistBuffer = new RenderTarget(w, h);
            String key2 = "art.sketch_soft";
            Filter fil2 = FilterRegistry.createFilter(key2);
            fil2.apply(src, twistBuffer);
            fil2.release();
            ImageUtils.sleepQuietly(100L);
            blendShader = new Stylize(null);
        }
        // Maps strength onto the blend weight: 0 gives 0.2 + 0.3 * 0.5 = 0.35, and 0.5 gives 0.5.
        float strength = 0.2f + 0.3f * (this.strength + 0.5f);
        blendShader.setBlend(blendMode, twistBuffer, strength);
        // The twist result is the base image, with the soft sketch blended over it.
        blendShader.apply(sourceBuffer, dest);
    }

    @Override
    public boolean requiresShader() {
        return true;
    }

    @Override
    public boolean supportsAlpha() {
        return true;
    }
}
