/*
 * Renders the image as a grid of brush-textured dots over a light gray background. The first apply
 * downsamples the source by dotScale into sampleBuffer and builds one quad of two triangles per
 * grid cell, plus the index list and brush texture; these stay cached until release(). Each apply
 * then clears dest, draws the geometry in slices of at most maxVertices vertices, and disposes the
 * shader, so initShader compiles it again on the next call. setMode and applySettings choose which
 * vertex shader is compiled.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.IndexBufferObject;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.VertexBufferObject;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

/**
 * 声明点状色块化滤镜
 */
public class DotsEffect extends ShaderFilter {

    /**
     * 色块化模式
     */
    public enum DotsMode {
        /// 均匀色块
        UNIFORM(1),
        /// 动态色块
        DYNAMIC(2);

        private final int value;

        DotsMode(int v) {
            value = v;
        }
    }

    // 网格尺寸
    private float dotScale;
    // 色块化效果模式
    private DotsMode mode4;
    // 顶点缓存（位置+中心点位置 + 纹理位置）
    private float[] vertices;
    /**
     * Vertices in the vertices array, from vertexTotal(); the draw loop in apply counts down from
     * it.
     */
    private int vertexCount;
    /**
     * Each vertex holds a position, the cell center and a brush texture coordinate, two floats
     * each, matching the three attributes of vertexBuffer.
     */
    private final int floatsPerVertex = 2 + 2 + 2;
    /**
     * Largest slice drawn per call; 30000 fits the unsigned short indices and is a multiple of 3
     * and 6, so no triangle or cell is split between slices.
     */
    private final int maxVertices = 10000 * 3;
    // 顶点中心位置属性名称
    private final String centerAttributeName = "a_center";

    // 缩小采样缓存
    private RenderTarget sampleBuffer;
    // 背景色
    private float[] backgroundColor;
    // 笔刷纹理
    private Texture brushTexture;
    // 着色器
    private ShaderProgram shader2;
    // 顶点缓存
    private VertexBufferObject vertexBuffer;
    // 索引
    private IndexBufferObject indexBuffer;

    /**
     * 构造函数
     *
     * @param parms 设置参数
     */
    public DotsEffect(Params parms) {
        super(parms);
    }

    // 顶点总数(三角形顶点开销)
    private int vertexTotal() {
        // Upper bound on the cells built in initShader: rows run 0..sh and odd rows can hold sw +
        // 1 cells, each cell being two triangles. For a 100x75 sample this is 101 * 76 * 2 = 15352
        // triangles.
        int count = ((int) sampleBuffer.getWidth() + 1) * ((int) sampleBuffer.getHeight() + 1) * 2;
        // Three vertices per triangle, 46056 in the example; slots the loop does not fill stay
        // zero.
        return count * 3;
    }

    /**
     * 创建新的滤镜实例
     *
     * @param parms 设置参数
     * @return 滤镜实例
     */
    @Override
    public Filter createInstance(Params parms) {
        DotsEffect filter = new DotsEffect(parms);
        return filter;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Only drops the CPU copy; the GPU objects below are disposed explicitly.
        if (vertices != null) {
            vertices = null;
        }
        if (vertexBuffer != null) {
            vertexBuffer.dispose();
            vertexBuffer = null;
        }
        if (indexBuffer != null) {
            indexBuffer.dispose();
            indexBuffer = null;
        }
        if (sampleBuffer != null) {
            sampleBuffer.dispose();
            sampleBuffer = null;
        }
        if (brushTexture != null) {
            brushTexture.dispose();
            brushTexture = null;
        }
        if (shader2 != null) {
            shader2.dispose();
            shader2 = null;
        }
        super.release();
    }

    /**
     * 色块化处理
     *
     * @param source    数据源
     * @param dest      保存
     */
    @Override
    public void apply(RenderTarget source, RenderTarget dest) {
        // Must run first, since it sets vertexCount, sampleBuffer and the buffers used below.
        initShader(source, dest);
        // Brush scale uniform: strength 0 gives 0.3 + 0.5 * 0.7 = 0.65, -0.5 gives 0.3, 0.5 gives
        // 1.0.
        float strength = 0.3F + (this.strength + 0.5F) * 0.7F;
        // 背景清除
        dest.begin();
        // Clears dest to backgroundColor, which applySettings sets to (0.8, 0.8, 0.8), so gaps
        // between dots show it.
        Gdx.gl.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        dest.end();
        // 正射投影
        float w = dest.getWidth();
        float h = dest.getHeight();
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(false, w, h);
        Matrix4 projection = new Matrix4().set(cam.projection);
        Matrix4 viewModel = new Matrix4().idt();
        // Maps dest pixel coordinates, the units of the vertex positions, to clip space.
        Matrix4 projTrans = new Matrix4().set(projection).mul(viewModel);
        // 绘制多次
        int remaining = vertexCount;
        indexBuffer.getNumIndices();
        // Each pass uploads the next slice of vertices and draws it with the same index list
        // 0..n-1, so the indices always address the start of the uploaded slice. With 46056
        // vertices the passes draw 30000 then 16056.
        while (remaining > 0) {
            int offset = vertexCount - remaining;
            int vertexCount2 = Math.min(maxVertices, remaining);
            vertexBuffer.setVertices(vertices, offset * floatsPerVertex, vertexCount2 * floatsPerVertex);
            dest.begin();
            Gdx.gl.glViewport(0, 0, (int) w, (int) h);
            // Brush on unit 1 and sample on unit 0, matching u_brush = 1 and u_texture = 0 below.
            Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE1);
            brushTexture.bind();
            Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
            sampleBuffer.getTexture().bind();
            shader2.begin();
            shader2.setUniformi("u_texture", 0);
            shader2.setUniformMatrix("u_projTrans", projTrans);
            shader2.setUniform3fv("background_color", backgroundColor, 0, 3);
            shader2.setUniformi("u_brush", 1);
            shader2.setUniformf("u_scale", strength);
            vertexBuffer.bind(shader2);
            indexBuffer.bind();
            // vertexCount2 serves as the index count, since the indices run 0..vertexCount2-1 in
            // order.
            Gdx.gl20.glDrawElements(GL20.GL_TRIANGLES, vertexCount2, GL20.GL_UNSIGNED_SHORT, 0);
            indexBuffer.unbind();
            vertexBuffer.unbind(shader2);
            shader2.end();
            dest.end();
            remaining -= vertexCount2;
        }
        // The next initShader recompiles the shader; the geometry stays cached.
        shader2.dispose();
        shader2 = null;
        postProcess(source, dest);
    }

    /**
     * 设置点状色块化模式
     *
     * @param mode 指定模式
     */
    public void setMode(DotsMode mode) {
        // Disposing only on a real change makes the next initShader compile the vertex shader of
        // the new mode, while the geometry is kept.
        if (mode4 != mode) {
            mode4 = mode;
            if (shader2 != null) {
                shader2.dispose();
                shader2 = null;
            }
        }
    }

    /**
     * 初始化着色器
     */
    @Override
    protected void initShader(RenderTarget source, RenderTarget dest) {
        // A failed compile is only logged with the shader log.
        if (shader2 == null) {
            String vert = getVertexShaderPath();
            String frag = getFragmentShaderPath();
            shader2 = new ShaderProgram(vert, frag);
            if (!shader2.isCompiled()) {
                Gdx.app.error(getClass().getSimpleName(), shader2.getLog());
            }
        }
        // Samples, geometry, indices and brush texture are built once and reused until release(),
        // which applySettings() also runs.
        if (vertexBuffer == null) {
            source.getWidth();
            source.getHeight();
            float w2 = dest.getWidth();
            float h2 = dest.getHeight();
            // Sample size is dest size divided by dotScale: an 800x600 dest with dotScale 8 gives
            // ratio 0.125 and a 100x75 sampleBuffer, one texel per dot.
            float ratio = 1 / dotScale;
            int sw = (int) (w2 * ratio);
            int sh = (int) (h2 * ratio);
            sampleBuffer = new RenderTarget(sw, sh);
            sampleBuffer.drawScaled(source, ratio);
            // Cell size in dest pixels; each sample texel maps to one dotScale-sized cell.
            float offset = dotScale;
            // 顶点定义
            vertexCount = vertexTotal();
            vertices = new float[vertexCount * floatsPerVertex];
            int start = 0;
            Vector2 points[] = new Vector2[8];
            points[0] = new Vector2(0, 0);
            points[1] = new Vector2(1, 0);
            points[2] = new Vector2(0, 1);
            points[3] = new Vector2(1, 1);
            points[4] = new Vector2();
            points[5] = new Vector2();
            points[6] = new Vector2();
            points[7] = new Vector2();
            Vector2 center = new Vector2();
            // Rows run from 0 to sh inclusive, one more than the sample height, so the top edge is
            // covered. Odd rows start half a cell to the left, giving a staggered layout, and then
            // hold sw + 1 cells against sw on even rows.
            for (float dy = 0; dy <= sh; dy++) {
                float dx = 0;
                if ((int) dy % 2 != 0) {
                    dx = -0.5f;
                }
                while (dx < sw) {
                    // points[4..7] are the cell corners in pixels, while points[0..3] are the
                    // matching brush coordinates on the unit square.
                    points[4].set(offset * dx, offset * dy);
                    points[5].set(offset * (dx + 1), offset * dy);
                    points[6].set(offset * dx, offset * (dy + 1));
                    points[7].set(offset * (dx + 1), offset * (dy + 1));
                    center.set(offset * (dx + 0.5f), offset * (dy + 0.5f));
                    // 三角形 1
                    vertices[start++] = points[4].x;
                    vertices[start++] = points[4].y;
                    vertices[start++] = center.x;
                    vertices[start++] = center.y;
                    vertices[start++] = points[0].x;
                    vertices[start++] = points[0].y;
                    vertices[start++] = points[7].x;
                    vertices[start++] = points[7].y;
                    vertices[start++] = center.x;
                    vertices[start++] = center.y;
                    vertices[start++] = points[3].x;
                    vertices[start++] = points[3].y;
                    vertices[start++] = points[6].x;
                    vertices[start++] = points[6].y;
                    vertices[start++] = center.x;
                    vertices[start++] = center.y;
                    vertices[start++] = points[2].x;
                    vertices[start++] = points[2].y;
                    // 三角形 2
                    vertices[start++] = points[4].x;
                    vertices[start++] = points[4].y;
                    vertices[start++] = center.x;
                    vertices[start++] = center.y;
                    vertices[start++] = points[0].x;
                    vertices[start++] = points[0].y;
                    vertices[start++] = points[5].x;
                    vertices[start++] = points[5].y;
                    vertices[start++] = center.x;
                    vertices[start++] = center.y;
                    vertices[start++] = points[1].x;
                    vertices[start++] = points[1].y;
                    vertices[start++] = points[7].x;
                    vertices[start++] = points[7].y;
                    vertices[start++] = center.x;
                    vertices[start++] = center.y;
                    vertices[start++] = points[3].x;
                    vertices[start++] = points[3].y;
                    dx += 1.0f;
                }
            }
            //顶点缓存对象
            vertexBuffer = new VertexBufferObject(false, vertexCount,
                    new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                    new VertexAttribute(VertexAttributes.Usage.Generic, 2, centerAttributeName),
                    new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
            // 索引
            int count = Math.min(vertexCount, maxVertices);
            indexBuffer = new IndexBufferObject(true, count);
            short[] buffer = new short[count];
            for (short i = 0; i < buffer.length; i++) {
                buffer[i] = i;
            }
            indexBuffer.setIndices(buffer, 0, buffer.length);
            // load texture
            brushTexture = new Texture(Gdx.files.internal("data/brush/dot.png"));
        }
    }

    /**
     * 应用设置参数
     *
     * @param parms 设置参数
     */
    @Override
    public void applySettings(Params parms) {
        // UNIFORM is the default passed to getOrDefault for "dots_mode".
        mode4 = DotsMode.UNIFORM;
        // Drops all cached geometry and textures, so the next apply rebuilds them with the new
        // dotScale.
        release();
        dotScale = 8.0f;
        DotsMode defMode = parms.getOrDefault("dots_mode", mode4);
        setMode(defMode);
        mode = FilterMode.LINEAR;
        // dotScale is 8 unless "dots_scale_r" is given; it sets both the sampling ratio and the
        // cell size in pixels.
        dotScale = parms.getOrDefault("dots_scale_r", dotScale);
        backgroundColor = new float[]{0.8f, 0.8f, 0.8f};
    }

    @Override
    public boolean requiresShader(){
        return true;
    }

    @Override
    public boolean supportsAlpha() {
        return true;
    }

    /**
     * 顶点着色器代码
     *
     * @return 文件路径
     */
    @Override
    protected String getVertexShaderPath() {
        String path = "";
        // The vertex shader path depends on mode4; UNIFORM and DYNAMIC each map to their own
        // NativeLib entry.
        switch (mode4) {
            case UNIFORM:
                path = NativeLib.a(614);
                break;

            case DYNAMIC:
                path = NativeLib.a(613);
                break;

        }
        return path;
    }

    /**
     * 片段着色器代码
     *
     * @return 文件路径
     */
    @Override
    protected String getFragmentShaderPath() {
        // 两种模式共用同一片段着色器
        return NativeLib.a(612);
    }
}
