/*
 * Draws a halftone dot effect onto the destination, after an optional background filter, with one
 * pass per colour channel. initShader runs the background filter into sourceCopy and, when
 * vertexBuffer is null, builds a staggered grid of cells, two triangles each, sized from the
 * destination and dotScale. apply then draws that grid in batches of at most maxVertices vertices,
 * three times per batch with a different offset and channel, ping-ponging between two temporary
 * targets. applySettings calls release first, so the grid and background filter are rebuilt on the
 * next apply.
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
import com.draretra.bonfire.page.RenderTarget;

/**
 * Dot effect: draws a staggered grid of brush dots over the image,
 * one pass per color channel, on top of an optional background effect.
 */
public class ComicProcessor extends ShaderFilter {

    /**
     * Holds the background filter's output at source size; apply copies it into dst and into both
     * ping-pong targets before any dots are drawn.
     */
    private RenderTarget sourceCopy;
    /**
     * Interleaved vertex data, floatsPerVertex floats per vertex; uploaded to vertexBuffer one
     * batch at a time.
     */
    private float[] vertices;
    private int vertexCount;
    private com.badlogic.gdx.graphics.glutils.VertexBufferObject vertexBuffer;
    private com.badlogic.gdx.graphics.glutils.IndexBufferObject indexBuffer;
    /**
     * The image shrunk by 1/dotScale, so one texel matches one grid cell; bound to texture unit 0
     * as u_texture in every pass.
     */
    private RenderTarget sampleBuffer;
    private com.badlogic.gdx.graphics.Texture brushTexture;
    /**
     * Two floats each for position, a_center and a_texCoord0, matching the attributes given to
     * vertexBuffer.
     */
    private final int floatsPerVertex = 6;
    /**
     * Keeps indices within the unsigned-short range used by glDrawElements, and as a multiple of 6
     * (5000 cells) no batch splits a cell's two triangles.
     */
    private final int maxVertices = 30000;
    private String backgroundName;
    private Filter backgroundFilter;
    private float dotScale;
    private double angleDegrees;
    /**
     * tan(angleDegrees); it widens the grid's height in initShader and is passed negated to the
     * shader as u_y_screw_tan.
     */
    private float slope;
    private final String centerAttributeName = "a_center";

    @Override
    protected String getVertexShaderPath()
        { return NativeLib.a(611); }

    @Override
    protected String getFragmentShaderPath()
        { return NativeLib.a(610); }

    public ComicProcessor(Params params) {
        super(params);
    }

    /**
     * Draws the vertices currently in vertexBuffer into dst, sampling src as the background on
     * unit 2, the brush on unit 1 and sampleBuffer on unit 0; channel picks which colour the
     * shader handles in this pass.
     */
    private void renderPass(RenderTarget dst,
                            RenderTarget src,
                            int width,
                            int height,
                            ShaderProgram shader,
                            Matrix4 matrix,
                            float scale,
                            int vertexCount,
                            int channel) {
        dst.begin();
        Gdx.gl.glViewport(0, 0, width, height);
        // Units are bound from 2 down to 0, so texture unit 0 is left active after the pass.
        Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE2);
        src.getTexture().bind();
        Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE1);
        brushTexture.bind();
        Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
        sampleBuffer.getTexture().bind();
        shader.begin();
        shader.setUniformi("u_texture", 0);
        shader.setUniformMatrix("u_projTrans", matrix);
        shader.setUniformi("u_brush", 1);
        shader.setUniformf("u_scale", scale);
        shader.setUniformi("u_background_texture", 2);
        shader.setUniformf("u_y_screw_tan", -slope);
        shader.setUniformi("u_channel", channel);
        vertexBuffer.bind(shader);
        indexBuffer.bind();
        // vertexCount is the batch size; the index buffer holds 0..maxIndices-1, so every batch
        // reuses it from the start of the freshly uploaded vertices.
        Gdx.gl20.glDrawElements(GL20.GL_TRIANGLES, vertexCount, GL20.GL_UNSIGNED_SHORT, 0);
        indexBuffer.unbind();
        vertexBuffer.unbind(shader);
        shader.end();
        dst.end();
    }

    @Override
    public Filter createInstance(Params params) {
        return new ComicProcessor(params);
    }

    @Override
    public void release() {
        // Each resource is nulled after disposal; a null vertexBuffer and sourceCopy make
        // initShader rebuild the grid and recreate the background filter.
        if (sourceCopy != null) {
            sourceCopy.dispose();
            sourceCopy = null;
        }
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
        if (backgroundFilter != null) {
            backgroundFilter.release();
            backgroundFilter = null;
        }
        super.release();
    }

    @Override
    public void apply(RenderTarget src, RenderTarget dst) {
        initShader(src, dst);
        dst.drawScaled(sourceCopy, 1f);
        // The shader is compiled on every call and disposed at the end; a compile failure is only
        // logged and drawing continues.
        final ShaderProgram shader = new ShaderProgram(getVertexShaderPath(), getFragmentShaderPath());
        if (!shader.isCompiled())
            Gdx.app.error(getClass().getSimpleName(), shader.getLog());
        final float dstTargetWidth = dst.getWidth();
        final float dstTargetHeight = dst.getHeight();
        final OrthographicCamera camera = new OrthographicCamera();
        camera.setToOrtho(false, dstTargetWidth, dstTargetHeight);
        final Matrix4 cameraTransform = new Matrix4().set(camera.combined);
        // each color channel draws the dot grid with its own offset
        final Matrix4 layer1 = new Matrix4().idt();
        final Matrix4 t1 = new Matrix4().set(cameraTransform).mul(layer1);
        final Matrix4 layer2 = new Matrix4().idt().translate(2.0f, 2.0f, 0.0f);
        final Matrix4 t2 = new Matrix4().set(cameraTransform).mul(layer2);
        final Matrix4 layer3 = new Matrix4().idt().translate(-2.0f, 1.5f, 0.0f);
        final Matrix4 t3 = new Matrix4().set(cameraTransform).mul(layer3);
        // Counts the vertices still to draw; each loop pass takes at most maxVertices of them.
        int iterations = vertexCount;
        indexBuffer.getNumIndices();
        RenderTarget b1 = new RenderTarget(dstTargetWidth, dstTargetHeight);
        RenderTarget b2 = new RenderTarget(dstTargetWidth, dstTargetHeight);
        b1.drawScaled(sourceCopy, 1f);
        b2.drawScaled(sourceCopy, 1f);
        // vertices are drawn in batches of at most maxVertices, ping-ponging between the two targets
        while (iterations > 0) {
            // For example, with 61812 vertices the batches are 0..29999, 30000..59999 and
            // 60000..61811.
            int from = vertexCount - iterations;
            int to = Math.min(maxVertices, iterations);
            vertexBuffer.setVertices(vertices, from * floatsPerVertex, to * floatsPerVertex);
            // Each pass reads the other target as background, and the copy after it keeps both
            // targets equal, so the next channel draws over the previous one's result.
            renderPass(b1, b2, (int)dstTargetWidth, (int)dstTargetHeight, shader, t1, 0.96f, to, 0);
            b2.drawScaled(b1, 1f);
            renderPass(b2, b1, (int)dstTargetWidth, (int)dstTargetHeight, shader, t2, 0.96f, to, 1);
            b1.drawScaled(b2, 1f);
            renderPass(b1, b2, (int)dstTargetWidth, (int)dstTargetHeight, shader, t3, 0.96f, to, 2);
            b2.drawScaled(b1, 1f);
            iterations -= to;
        }
        // b2 holds the result of all three channels for every batch.
        dst.drawScaled(b2, 1f);
        b1.dispose();
        b2.dispose();
        shader.dispose();
        postProcess(src, dst);
    }

    @Override
    protected void initShader(RenderTarget src, RenderTarget dst) {
        // The copy target and background filter are created only once; release resets sourceCopy
        // to trigger a rebuild.
        if (sourceCopy == null) {
            final float srcTargetWidth = src.getWidth();
            final float srcTargetHeight = src.getHeight();
            sourceCopy = new RenderTarget(srcTargetWidth, srcTargetHeight);
            // An unregistered background name falls back to "orientation.normal".
            if (FilterRegistry.getFilterEntry(backgroundName) == null) {
                backgroundName = "orientation.normal";
            }
            backgroundFilter = FilterRegistry.createFilter(new String(backgroundName));
        }
        // The background filter runs on every call with the current strength, so sourceCopy
        // follows changes to src.
        backgroundFilter.setStrength(strength);
        backgroundFilter.apply(src, sourceCopy);
        // The grid is built once. applySettings releases vertexBuffer to force a rebuild.
        if (vertexBuffer == null) {
            // With dotScale 8 and an 800x600 destination, sampleBuffer is 100x75.
            final float scaleWidth = dst.getWidth() * (1.0f / dotScale);
            final float scaleHeight = dst.getHeight() * (1.0f / dotScale);
            sampleBuffer = new RenderTarget((int)scaleWidth, (int)scaleHeight);
            sampleBuffer.drawScaled(outputBuffer, 1.0f / dotScale);
            final int width = (int)sampleBuffer.getWidth();
            // The row count is extended by width*slope so the grid still fills the image after the
            // shader's vertical skew; for 100x75 and slope ≈ 0.268, height = (int)101.8 = 101.
            final int height = (int)(sampleBuffer.getHeight() + sampleBuffer.getWidth() * slope);
            // Six vertices per cell for width+1 cells in each of height+1 rows; the example gives
            // 6*101*102 = 61812.
            vertexCount = 3 * 2 * (width + 1) * (height + 1);
            vertices = new float[vertexCount * floatsPerVertex];
            Vector2 p1 = new Vector2(0.0f, 0.0f);
            Vector2 p2 = new Vector2(1.0f, 0.0f);
            Vector2 p3 = new Vector2(0.0f, 1.0f);
            Vector2 p4 = new Vector2(1.0f, 1.0f);
            Vector2 upperLeft = new Vector2();
            Vector2 upperRight = new Vector2();
            Vector2 lowerLeft = new Vector2();
            Vector2 lowerRight = new Vector2();
            Vector2 center = new Vector2();
            int index = 0;
            // Coordinates are in grid cells, multiplied by dotScale to get destination pixels.
            for (float y = 0.0f; y <= height; y += 1f) {
                // odd rows are shifted by half a cell
                float firstX = 0f;
                if (((int)y % 2) != 0) {
                    firstX = -0.5f;
                }
                else {
                    firstX = 0f;
                }
                // Cells are written until firstX reaches width, so an even row has width cells and
                // an odd row starting at -0.5 has width+1.
                while (firstX < width) {
                    lowerLeft.set(firstX * dotScale, y * dotScale);
                    lowerRight.set((1.0f + firstX) * dotScale, y * dotScale);
                    upperLeft.set(firstX * dotScale, (1.0f + y) * dotScale);
                    upperRight.set((1.0f + firstX) * dotScale, (1.0f + y) * dotScale);
                    center.set((0.5f + firstX) * dotScale, (0.5f + y) * dotScale);
                    // Two triangles per cell, (lowerLeft, upperRight, upperLeft) and (lowerLeft,
                    // lowerRight, upperRight); every vertex carries the cell centre and its
                    // corner's 0..1 coordinate from p1-p4.
                    vertices[index++] = lowerLeft.x;
                    vertices[index++] = lowerLeft.y;
                    vertices[index++] = center.x;
                    vertices[index++] = center.y;
                    vertices[index++] = p1.x;
                    vertices[index++] = p1.y;
                    vertices[index++] = upperRight.x;
                    vertices[index++] = upperRight.y;
                    vertices[index++] = center.x;
                    vertices[index++] = center.y;
                    vertices[index++] = p4.x;
                    vertices[index++] = p4.y;
                    vertices[index++] = upperLeft.x;
                    vertices[index++] = upperLeft.y;
                    vertices[index++] = center.x;
                    vertices[index++] = center.y;
                    vertices[index++] = p3.x;
                    vertices[index++] = p3.y;
                    vertices[index++] = lowerLeft.x;
                    vertices[index++] = lowerLeft.y;
                    vertices[index++] = center.x;
                    vertices[index++] = center.y;
                    vertices[index++] = p1.x;
                    vertices[index++] = p1.y;
                    vertices[index++] = lowerRight.x;
                    vertices[index++] = lowerRight.y;
                    vertices[index++] = center.x;
                    vertices[index++] = center.y;
                    vertices[index++] = p2.x;
                    vertices[index++] = p2.y;
                    vertices[index++] = upperRight.x;
                    vertices[index++] = upperRight.y;
                    vertices[index++] = center.x;
                    vertices[index++] = center.y;
                    vertices[index++] = p4.x;
                    vertices[index++] = p4.y;
                    ++firstX;
                }
            }
            // The attribute order must match the six-float layout written above.
            vertexBuffer = new com.badlogic.gdx.graphics.glutils.VertexBufferObject(false, vertexCount,
                    new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                    new VertexAttribute(VertexAttributes.Usage.Generic, 2, centerAttributeName),
                    new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
            // Indices only need to cover one batch, never more than maxVertices.
            int maxIndices = Math.min(vertexCount, maxVertices);
            indexBuffer = new com.badlogic.gdx.graphics.glutils.IndexBufferObject(true, maxIndices);
            short[] indices = new short[maxIndices];
            for (short i = 0; i < maxIndices; i++) {
                indices[i] = i;
            }
            indexBuffer.setIndices(indices, 0, maxIndices);
            brushTexture = new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("data/brush/dot.png"));
        }
    }

    @Override
    public void applySettings(Params params) {
        // Releasing first means new settings always lead to a rebuilt grid and background filter.
        release();
        dotScale = 8.0f;
        angleDegrees = 15.0;
        // With the default 15 degrees, slope is about 0.268.
        slope = (float)Math.tan(Math.toRadians(angleDegrees));
        mode = Filter.FilterMode.LINEAR;
        dotScale = params.getOrDefault("dots_scale_r", dotScale).floatValue();
        backgroundName = "orientation.normal";
        backgroundName = params.getOrDefault("param.background_effect", backgroundName);
        // This overwrites the LINEAR set above, so the filter ends in SLOW_LINEAR mode.
        mode = Filter.FilterMode.SLOW_LINEAR;
    }

    @Override
    public boolean requiresShader() {
        // A shader is reported as needed only when a background effect other than
        // "orientation.normal" is set.
        return !backgroundName.equals("orientation.normal");
    }

    @Override
    public boolean supportsAlpha() {
        return true;
    }
}
