/*
 * Draws the source through a glass-refraction shader over a separately filtered background. The
 * first apply fills backgroundBuffer by applying the filter named by backgroundName to the source,
 * falling back to "orientation.normal" when the registry has no entry for it. Each apply then
 * compiles a fresh shader and draws the source sprite into dest, with the background on texture
 * unit 1 and the source on unit 0. The circle, the per-channel refraction indices and an optional
 * tint go in as uniforms; applySettings reads them from the params, and useTint also picks the
 * fragment shader.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.page.RenderTarget;

public class GlassEffect extends ShaderFilter {
    /**
     * Filtered background at src size, built on the first apply and kept until release().
     */
    private RenderTarget backgroundBuffer;
    // background effect filter
    private String backgroundName;
    // tint color
    private boolean useTint;
    /**
     * Read from the params only when useTint is set; white (1, 1, 1) otherwise.
     */
    private Vector3 tintColor;
    // index of refraction
    private float iorRed;
    private float iorGreen;
    private float iorBlue;
    /**
     * 构造函数
     *
     * @param parms 设置参数
     */
    public GlassEffect(Params parms) {
        super(parms);
        mode = FilterMode.CIRCLE;
    }

    /**
     * 创建新实例的滤镜
     * @param parms 设置参数
     * @return 滤镜实例
     */
    @Override
    public Filter createInstance(Params parms) {
        Filter filter = new GlassEffect(parms);
        return filter;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        if(backgroundBuffer != null) {
            backgroundBuffer.dispose();
            backgroundBuffer = null;
        }
        super.release();
    }

    @Override
    protected void  setOnlineParam(ShaderProgram shader, RenderTarget src, RenderTarget dest) {
        float w = dest.getWidth();
        float h = dest.getHeight();

        // Image size in dest pixels, while the background follows the src size.
        shader.setUniformf("imageWidth", w);
        shader.setUniformf("imageHeight", h);

        // The circle supplies the center and radius rates.
        // The shader's y runs the other way, so the circle's y is flipped here: 0.3 becomes 0.7.
        shader.setUniform2fv("u_centerRate",
                new float[]{circle.x, 1 - circle.y}, 0, 2);
        shader.setUniformf("u_radiusRate", circle.radius); // 半径比率

        shader.setUniformf("u_red_ior", iorRed);

        shader.setUniformf("u_green_ior", iorGreen);

        shader.setUniformf("u_blue_ior", iorBlue);

        //just bind the background texture to texture 1
        shader.setUniformi("u_background", 1);
        // u_tint is set only when useTint is on, which is also when getFragmentShaderPath picks
        // the tinted shader.
        if(useTint) {
            shader.setUniform3fv("u_tint",
                    new float [] {tintColor.x, tintColor.y, tintColor.z}, 0, 3);
        }
    }

    @Override
    public void apply(RenderTarget src, RenderTarget dest) {
        initShader(src, dest);
        src.getWidth();
        src.getHeight();
        float dw = dest.getWidth();
        float dh = dest.getHeight();
        // render
        Sprite sprite = new Sprite(src.getTexture());
        sprite.setCenter(dw / 2, dh / 2);
        sprite.setOriginCenter();
        sprite.flip(false, true);

        String vert = getVertexShaderPath();
        String frag = getFragmentShaderPath();
        // Compiled on every apply and disposed at the end.
        ShaderProgram shader = new ShaderProgram(vert, frag);
        if (!shader.isCompiled()) {
            Gdx.app.error(getClass().getSimpleName(), shader.getLog());
        }

        if (dest != null)
            dest.begin();
        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(false, dw, dh);
        new ScalingViewport(Scaling.none, dw, dh, cam);

        // Batch of size 1 with the glass shader; only one sprite is drawn.
        SpriteBatch batch = new SpriteBatch(1, shader);
        batch.setProjectionMatrix(cam.projection);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Uniforms are set after batch.begin(), which binds the batch shader.
        batch.begin();
        batch.setShader(shader);
        // onlineParam is sent only in LINEAR mode; the constructor sets CIRCLE.
        if (requiresShader() && getMode() == FilterMode.LINEAR) {
            shader.setUniformf("onlineParam", this.strength);
        }
        // input parameters
        setOnlineParam(shader, src, dest);
        // pre-process
        preProcess(src, dest);
        // bind the src (color) texture
        Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
        src.getTexture().bind();
        sprite.draw(batch);
        // draw
        batch.end();

        if (dest != null)
            dest.end();

        batch.dispose();
        shader.dispose();

        postProcess(src, dest);
    }

    /**
     * Runs at the start of every apply. The background is built once at src size and kept until
     * release().
     */
    @Override
    protected void initShader(RenderTarget src, RenderTarget dest) {
        // 创建纹理缓存
        if(backgroundBuffer == null) {
            // Built at src size, while the draw uses dest size.
            float w = src.getWidth();
            float h = src.getHeight();
            backgroundBuffer = new RenderTarget(w, h);
            // 背景纹理
            if(FilterRegistry.getFilterEntry(backgroundName) == null) {
                // 回退为默认滤镜
                backgroundName = "orientation.normal";
            }
            Filter filter = FilterRegistry.createFilter( new String(backgroundName));
            filter.apply(src, backgroundBuffer);
            filter.release();
        }
    }

    @Override
    public void applySettings(Params parms) {
        super.applySettings(parms);
        // 默认值
        this.iorRed = 0.86956525F;
        this.iorGreen = 0.8665511F;
        this.iorBlue = 0.8635579F;
        this.backgroundName = "orientation.normal";
        // 组合参数
        this.iorRed = parms.getOrDefault("glass.ior_red", iorRed);
        this.iorGreen = parms.getOrDefault("glass.ior_green", iorGreen);
        this.iorBlue = parms.getOrDefault("glass.ior_blue", iorBlue);
        // 背景材质
        this.backgroundName = parms.getOrDefault("param.background_effect", backgroundName);
        // The copy keeps setCircle from changing the Circle stored in parms.
        this.circle = new Circle(parms.getOrDefault("glass.circle", circle));
        // Tint is off unless "param.enable_blend" is true; only then is "param.glass.blend" read.
        this.useTint = parms.getOrDefault("param.enable_blend", false);
        this.tintColor = new Vector3(1.0f, 1.0f, 1.0f);
        if(useTint) {
            this.tintColor = parms.getOrDefault("param.glass.blend", tintColor);
        }
    }

    @Override
    public boolean requiresShader() {
        return true;
    }

    @Override
    public boolean supportsAlpha() {
        return true;
    }

    @Override
    protected void preProcess(RenderTarget src, RenderTarget dest) {
        //bind your background texture to texture unit 1
        Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE1);
        backgroundBuffer.getTexture().bind();
    }

    @Override
    protected String getFragmentShaderPath() {
        // Two NativeLib paths, the untinted and tinted fragment shaders, chosen by useTint.
        return !useTint ? NativeLib.a(647) : NativeLib.a(646);
    }
}
