/*
 * Paints the source as a field of short brush-stroke lines. On the first apply, initShader shrinks
 * the source by 1/scale and derives a gradient map from it, either by grayscale conversion plus
 * DirectionalBlur or by TexelFactorAltEffect. It then builds a grid of two-vertex lines and draws
 * them twice into the dest-sized structure target with drawStrokes, first long and wide, then
 * short and thin. The mesh, index buffer and targets persist until release, and each apply fills
 * dest from structure with TextureFill, using scaledSource as its source.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.effect.pass.ColorConversion;
import com.draretra.bonfire.effect.pass.DirectionalBlur;
import com.draretra.bonfire.effect.pass.GaussianBlur;
import com.draretra.bonfire.effect.pass.TextureFill;
import com.draretra.bonfire.effects.TexelFactorAltEffect;
import com.draretra.bonfire.page.RenderTarget;

public class BrushStrokes extends Filter {
    /**
     * Selects which pass initShader uses to build the gradient map from the downsized source.
     */
    public enum GradientMapType {
        Sobel(1),
        Smoothed_Structure_Tensor(2);
        GradientMapType(int v) {
            value = v;
        }

        private final int value;
    }

    /**
     * Each vertex is five floats: a 2-float position, a 2-float center and a 1-float bias,
     * matching the three attributes of the mesh.
     */
    protected final int floatsPerVertex = 5;
    protected final String centerAttribute = "a_center";
    /**
     * Caps the vertices per draw call and sizes the index buffer. It is even, so a chunk never
     * splits a line's two vertices, and it fits the unsigned-short indices passed to
     * glDrawElements.
     */
    protected final int maxVertices = 30000;

    protected float scale;
    protected boolean dither;
    protected RenderTarget scaledSource;
    protected RenderTarget gradient;
    protected RenderTarget structure;
    protected GradientMapType mapType;
    /**
     * CPU copy of every line vertex, vertexCount * floatsPerVertex floats, from which the mesh is
     * uploaded one chunk at a time.
     */
    protected float[] vertices;
    protected int vertexCount;
    protected com.badlogic.gdx.graphics.glutils.VertexBufferObject mesh;
    protected com.badlogic.gdx.graphics.glutils.IndexBufferObject indices;

    public BrushStrokes(Params params) {
        super(params);
    }

    @Override
    public Filter createInstance(Params params) {
        return new BrushStrokes(params);
    }

    /**
     * Frees the GL objects and targets and clears vertices. With mesh back to null, the next apply
     * rebuilds everything in initShader.
     */
    @Override
    public void release() {
        if (mesh != null) {
            mesh.dispose();
            mesh = null;
        }
        if (indices != null) {
            indices.dispose();
            indices = null;
        }
        if (vertices != null) {
            vertices = null;
        }
        if (gradient != null) {
            gradient.dispose();
            gradient = null;
        }
        if (scaledSource != null) {
            scaledSource.dispose();
            scaledSource = null;
        }
        if (structure != null) {
            structure.dispose();
            structure = null;
        }
    }

    @Override
    public void apply(RenderTarget src, RenderTarget dest) {
        // initShader does work only while mesh is null, so the strokes are drawn once and reused,
        // and src is read only on that first call.
        initShader(src, dest);
        TextureFill texture = new TextureFill(null);
        texture.setSource(scaledSource);
        texture.apply(structure, dest);
        texture.release();
    }

    /**
     * Draws the line mesh into target in chunks. It first shrinks target's current contents to
     * strokeMap's size (smallTarget) and blurs strokeMap into strokes with blurRadius, or with
     * Radius2 when that is null. Because target already holds earlier strokes, the second call
     * from initShader samples the first call's result. The temporary targets and the shader
     * program are created and disposed on every call.
     */
    protected void drawStrokes(RenderTarget target, RenderTarget strokeMap, GaussianBlur.Radius blurRadius, float scaleFactor, float brushHeight, float lineWidth, float threshold, boolean isDither, RenderTarget source) {
        float texWidth = strokeMap.getWidth();
        float texHeight = strokeMap.getHeight();

        // strokeMap has the downsized size, so dividing by scaleFactor shrinks target to match:
        // with scale 5, a 1000x800 structure becomes 200x160.
        RenderTarget smallTarget = new RenderTarget(texWidth, texHeight);
        smallTarget.drawScaled(target, 1.0f / scaleFactor);

        RenderTarget strokes = new RenderTarget(texWidth, texHeight);
        GaussianBlur blur = new GaussianBlur(null);
        if (blurRadius != null) {
            blur.setRadius(blurRadius);
        } else {
            blur.setRadius(GaussianBlur.Radius.Radius2);
        }
        blur.apply(strokeMap, strokes);
        blur.release();

        ShaderProgram program = new ShaderProgram(getVertexShaderName(), getFragmentShaderName());
        if (!program.isCompiled()) {
            Gdx.app.error(getClass().getSimpleName(), program.getLog());
        }

        float width = target.getWidth();
        float height = target.getHeight();
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(false, width, height);
        Matrix4 project = new Matrix4().set(cam.combined);
        Matrix4 modelView = new Matrix4().idt();
        Matrix4 combine = new Matrix4().set(project).mul(modelView);
        // The scale comes before the camera matrix in the product, so it mirrors the projected y
        // axis.
        Matrix4 transform = new Matrix4().idt().scl(1.0f, -1.0f, 1.0f).mul(combine);

        int numVertices = vertexCount;
        indices.getNumIndices();
        // The index buffer holds at most maxVertices entries, so the lines are drawn in chunks.
        while (numVertices > 0) {
            // With 64722 vertices the chunks are 0 to 29999, 30000 to 59999 and 60000 to 64721,
            // and the last has count 4722.
            int start = vertexCount - numVertices;
            int count = Math.min(maxVertices, numVertices);
            // Each chunk is uploaded at the start of the buffer, so the fixed indices 0 to count-1
            // address it.
            mesh.setVertices(vertices, start * floatsPerVertex, count * floatsPerVertex);
            target.begin();
            Gdx.gl.glViewport(0, 0, (int) width, (int) height);
            // Units are bound from 2 down to 0, which leaves unit 0 active. The uniforms below
            // name the same units: source on 0, smallTarget on 1, strokes on 2.
            Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE2);
            strokes.getTexture().bind();
            Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE1);
            smallTarget.getTexture().bind();
            Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
            source.getTexture().bind();
            program.begin();
            program.setUniformi("u_src_blur", 0);
            program.setUniformi("u_small_target", 1);
            program.setUniformi("u_orient", 2);
            program.setUniformMatrix("u_projTrans", transform);
            program.setUniformf("u_threshold", threshold);
            // The shader receives half the brush height, so 80 gives 40 and 40 gives 20.
            program.setUniformf("u_half_brush_height", brushHeight / 2.0f);
            if (isDither) {
                program.setUniformi("u_enable_dither", 1);
            } else {
                program.setUniformi("u_enable_dither", 0);
            }
            mesh.bind(program);
            indices.bind();
            Gdx.gl20.glLineWidth(lineWidth);
            // GL_LINES takes vertices in pairs, so count vertices draw count / 2 lines.
            Gdx.gl20.glDrawElements(GL20.GL_LINES, count, GL20.GL_UNSIGNED_SHORT, 0);
            indices.unbind();
            mesh.unbind(program);
            program.end();
            target.end();
            numVertices -= count;
        }
        program.dispose();

        strokes.dispose();
        smallTarget.dispose();
    }

    /**
     * Works only while mesh is null. The working size is dest's size divided by scale, not src's,
     * and src is drawn into scaledSource by the same factor: scale 5 and a 1000x800 dest give a
     * 200x160 scaledSource and gradient.
     */
    protected void initShader(RenderTarget src, RenderTarget dest) {
        if (mesh == null) {
            src.getWidth();
            src.getHeight();
            float dstWidth = dest.getWidth();
            float dstHeight = dest.getHeight();

            float inverseScale = 1.0f / scale;
            int scaledWidth = (int) (dstWidth * inverseScale);
            int scaledHeight = (int) (dstHeight * inverseScale);
            scaledSource = new RenderTarget(scaledWidth, scaledHeight);
            scaledSource.drawScaled(src, inverseScale);
            gradient = new RenderTarget(scaledWidth, scaledHeight);
            switch (mapType) {
                case Sobel:
                    RenderTarget gray = new RenderTarget(scaledWidth, scaledHeight);
                    ColorConversion colorConversion = new ColorConversion(null);
                    colorConversion.setConversion(ColorConversion.Conversion.RGB2GRAY);
                    colorConversion.apply(scaledSource, gray);
                    colorConversion.release();
                    DirectionalBlur blur = new DirectionalBlur(null);
                    blur.apply(gray, gradient);
                    gray.dispose();
                    blur.release();
                    break;
                case Smoothed_Structure_Tensor:
                    TexelFactorAltEffect texel = new TexelFactorAltEffect(null);
                    texel.apply(scaledSource, gradient);
                    texel.release();
                    break;
            }

            // The loops run 0 to countX and 0 to countY inclusive, giving (countX + 1) * (countY +
            // 1) lines. For 200x160 that is 32361 lines, 64722 vertices and 323610 floats.
            int countX = (int) scaledSource.getWidth();
            int countY = (int) scaledSource.getHeight();
            float strideX = scale;
            float strideY = scale;
            vertexCount = (countX + 1) * (countY + 1) * 2;
            vertices = new float[vertexCount * floatsPerVertex];
            Vector2 topVec = new Vector2();
            Vector2 bottomVec = new Vector2();
            Vector2 centerVec = new Vector2();
            int index = 0;
            // One line per cell: two vertices, each with direction (2), cell center (2) and a shared random bias (1).
            for (float y = 0; y <= countY; y += 1) {
                for (float x = 0; x <= countX; x += 1) {
                    bottomVec.set(0, -1);
                    topVec.set(0, 1);
                    // Centers are spaced scale pixels apart in dest space, starting half a step
                    // in. With scale 5 and a 200x160 grid, the first is at (2.5, 2.5) and the last
                    // at (1002.5, 802.5).
                    centerVec.set(strideX * (0.5f + x), strideY * (0.5f + y));
                    // Both ends of a line share one value in [0, 1), so the bias is constant along
                    // the line.
                    float randomAlpha = (float) (Math.random());
                    vertices[index++] = bottomVec.x;
                    vertices[index++] = bottomVec.y;
                    vertices[index++] = centerVec.x;
                    vertices[index++] = centerVec.y;
                    vertices[index++] = randomAlpha;
                    vertices[index++] = topVec.x;
                    vertices[index++] = topVec.y;
                    vertices[index++] = centerVec.x;
                    vertices[index++] = centerVec.y;
                    vertices[index++] = randomAlpha;
                }
            }

            // Attribute order must match the five floats written per vertex: position, then
            // center, then bias.
            mesh = new com.badlogic.gdx.graphics.glutils.VertexBufferObject(false, vertexCount, new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"), new VertexAttribute(VertexAttributes.Usage.Generic, 2, centerAttribute), new VertexAttribute(VertexAttributes.Usage.Generic, 1, "a_bias"));
            // The index buffer is sized for one chunk and holds 0 to numSegments-1. Every chunk
            // reuses it, since each is uploaded at the buffer start.
            int numSegments = Math.min(vertexCount, maxVertices);
            indices = new com.badlogic.gdx.graphics.glutils.IndexBufferObject(true, numSegments);
            short[] segments = new short[numSegments];
            for (short segment = 0; segment < numSegments; segment++) {
                segments[segment] = segment;
            }
            indices.setIndices(segments, 0, numSegments);

            // structure has dest's size and is cleared to transparent black before the two stroke
            // passes paint into it.
            structure = new RenderTarget((int) dstWidth, (int) dstHeight);
            structure.begin();
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            structure.end();
            // The first pass draws brush height 80 with threshold 0.125. The second draws brush
            // height 40, width 2 and threshold 0.015625, and its null radius falls back to Radius2
            // inside drawStrokes.
            float strokeWidth = 4.0f * GaussianBlur.Radius.Radius2.getValue();
            drawStrokes(structure, gradient, GaussianBlur.Radius.Radius2, scale, 80.0f, strokeWidth, 0.125f, dither, src);
            drawStrokes(structure, gradient, null, scale, 40.0f, 2.0f, 0.015625f, dither, src);
        }
    }

    @Override
    public void applySettings(Params params) {
        // Releasing the mesh and targets makes the next apply rebuild with the new settings.
        release();

        // Defaults are set first, and each key overrides only when present: scale 5, dither on,
        // Sobel gradient map.
        scale = 5.0f;
        dither = true;
        mapType = GradientMapType.Sobel;
        scale = params.getOrDefault("art.scale_r", scale);
        dither = params.getOrDefault("art.enable_dither", dither);
        mapType = params.getOrDefault("param.gradient_map_type", mapType);
    }

    /**
     * Both shader names come from NativeLib, and drawStrokes compiles them on every call.
     */
    protected String getFragmentShaderName() {
        return NativeLib.a(615);
    }

    protected String getVertexShaderName() {
        return NativeLib.a(645);
    }
}
