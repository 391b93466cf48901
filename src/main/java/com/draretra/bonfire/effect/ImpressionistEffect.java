/*
 * Paints an impressionist image by laying oriented brush strokes over the BrushStrokes result. The
 * first apply builds everything once: the base image into canvas via super.apply, a blurred
 * orientation map from the inherited gradient, lines drawn along that map on a gray canvas and
 * then blurred into strokeBuffer, and a Stylize pass. Each apply then blends strokeBuffer over
 * canvas with Stylize.Mode.Impressionist at a weight derived from strength. Setup disposes the
 * inherited scaledSource and gradient, so it depends on super.initShader having filled them.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.effect.pass.GaussianBlur;
import com.draretra.bonfire.effect.pass.Stylize;
import com.draretra.bonfire.page.RenderTarget;

/**
 * 印象画处理过滤器
 */
public final class ImpressionistEffect extends BrushStrokes {
    // 画出印象画的笔触
    protected RenderTarget canvas;
    // 笔触
    protected RenderTarget strokeBuffer;
    /**
     * Stroke length; half of it goes to u_half_brush_height, 40 for the default 80.
     */
    protected float brushHeight;
    /**
     * Passed to glLineWidth before each stroke pass.
     */
    protected float lineWidth;
    // 混搭着色器
    protected Stylize blendShader;

    public ImpressionistEffect(Params parms) {
        super(parms);
    }

    @Override
    public Filter createInstance(Params params) {
        ImpressionistEffect f = new ImpressionistEffect(params);
        return f;
    }

    @Override
    public void release() {
        if (canvas != null) {
            canvas.dispose();
            canvas = null;
        }
        if (strokeBuffer != null) {
            strokeBuffer.dispose();
            strokeBuffer = null;
        }
        if (blendShader != null) {
            blendShader.release();
            blendShader = null;
        }
        super.release();
    }

    @Override
    public void apply(RenderTarget src, RenderTarget dest) {
        initShader(src, dest);
        // 混合笔触
        float strength = (0.5f + this.strength) * 0.8f;
        blendShader.setBlend(Stylize.Mode.Impressionist, strokeBuffer, strength);
        blendShader.apply(canvas, dest);
    }

    // 笔触绘制
    protected void drawStrokes(RenderTarget target, RenderTarget orientMap, float height, float lineWidth) {
        // 创建着色程序
        String vert = NativeLib.a(635);
        String frag = NativeLib.a(615);
        ShaderProgram shader = new ShaderProgram(vert, frag);
        if (!shader.isCompiled()) {
            Gdx.app.error(getClass().getSimpleName(), shader.getLog());
        }
        // 正射投影
        float w = target.getWidth();
        float h = target.getHeight();
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(false, w, h);
        Matrix4 projection = new Matrix4().set(cam.projection);
        Matrix4 viewModel = new Matrix4().idt();
        Matrix4 projTrans = new Matrix4().set(projection).mul(viewModel);
        // Scales y by -1 ahead of the pixel projection, so the strokes are drawn upside down
        // relative to the plain projection.
        projTrans = new Matrix4().idt().scl(1.0f, -1.0f, 1.0f).mul(projTrans);
        // 渲染
        int remaining = vertexCount;
        indices.getNumIndices();
        // Draws the inherited vertices in slices of up to 30000 vertices, five floats each,
        // reusing the same index buffer; 30000 is even, so no line pair is split.
        while (remaining > 0) {
            int offset = vertexCount - remaining;
            int vertexCount2 = Math.min(30000, remaining);
            mesh.setVertices(vertices, offset * 5, vertexCount2 * 5);
            target.begin();
            Gdx.gl.glViewport(0, 0, (int) w, (int) h);
            Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
            orientMap.getTexture().bind();
            shader.begin();
            shader.setUniformi("u_orient", 0);
            shader.setUniformMatrix("u_projTrans", projTrans);
            shader.setUniformf("u_half_brush_height", height / 2);
            mesh.bind(shader);
            indices.bind();
            // Line width is global GL state and is set again for each pass.
            Gdx.gl20.glLineWidth(lineWidth);
            Gdx.gl20.glDrawElements(GL20.GL_LINES, vertexCount2, GL20.GL_UNSIGNED_SHORT, 0);
            indices.unbind();
            mesh.unbind(shader);
            shader.end();
            target.end();
            remaining -= vertexCount2;
        }
        // Compiled on every call and disposed here.
        shader.dispose();
    }

    // 准备笔触及混合所需的缓存
    @Override
    protected void initShader(RenderTarget src, RenderTarget dest) {
        super.initShader(src, dest);
        // One-time setup guarded by canvas; applySettings releases it to force a rebuild.
        if(this.canvas == null) {
            float w = dest.getWidth();
            float h = dest.getHeight();
            // The orientation map is dest size divided by scale: 1000x800 with scale 4 gives
            // 250x200.
            float ratio = 1.0f / this.scale;
            this.canvas = new RenderTarget((int)w, (int)h);
            // The base image is drawn into canvas before scaledSource and gradient are disposed
            // and nulled below, so this order must hold.
            super.apply(src, canvas);
            // recycle resource
            scaledSource.dispose();
            scaledSource = null;
            RenderTarget orient = new RenderTarget((int)(w * ratio), (int)(h * ratio));
            GaussianBlur blurShader = new GaussianBlur(null);
            blurShader.setRadius(GaussianBlur.Radius.Radius4
            );
            // A Radius4 blur turns the gradient into the map that drawStrokes samples as u_orient.
            blurShader.apply(gradient, orient);
            // recycle resource
            gradient.dispose();
            gradient = null;
            RenderTarget blankCanvas = new RenderTarget((int)w, (int)h);
            // Strokes are drawn over a mid-gray (0.5) canvas.
            blankCanvas.clear(0.5f, 0.5f, 0.5f, 1.0f, GL20.GL_COLOR_BUFFER_BIT);
            drawStrokes(blankCanvas, orient, brushHeight, lineWidth);
            // recycle resource
            orient.dispose();
            strokeBuffer = new RenderTarget((int)w, (int)h);
            // A smaller Radius2 blur softens the drawn lines into strokeBuffer.
            blurShader.setRadius(GaussianBlur.Radius.Radius2);
            blurShader.apply(blankCanvas, strokeBuffer);
            blurShader.release();
            blankCanvas.dispose();
            // blend the results
            blendShader = new Stylize(null);
        }
    }

    @Override
    public void applySettings(Params parms) {
        super.applySettings(parms);
        // Nulling canvas and strokeBuffer makes the next initShader rebuild all buffers with the
        // new settings.
        this.canvas = null;
        this.strokeBuffer = null;
        this.lineWidth = 1.0f;
        // Fixed values, not read from the params.
        this.brushHeight = 80.0f;
        mode = FilterMode.LINEAR;
        strength = 0.0f;
        // strength is 0 unless "param.online" is given.
        strength = parms.getOrDefault("param.online", strength);
    }

    @Override
    public boolean requiresShader(){
        return true;
    }

    @Override
    public boolean supportsAlpha() {
        return true;
    }
}
