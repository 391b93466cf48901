/*
 * Filters an image on the GPU in repeated rounds of two draws through one compiled shader pair,
 * using the settings stored by configure. In each round the current image is drawn into a scratch
 * target with tangential set to 0, and that result is drawn back into dst with tangential set to
 * 1. After the last round, dst holds the result. Throughout, texture unit 1 holds the blend target
 * and unit 0 holds the image being read. The shader, batch and scratch target are created and
 * disposed inside each apply call.
 */
package com.draretra.bonfire.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.Params;
import com.draretra.bonfire.page.RenderTarget;

public class BilateralFilter extends Filter {
	/**
	 * Bound to texture unit 1 before every draw in apply, so configure must have set it before
	 * apply runs with iterations above 0.
	 */
	private RenderTarget blendBuffer;
	private float sigmaSpatial;
	private float sigmaRange;
	/**
	 * Number of two-draw rounds. 0 leaves dst exactly as it was.
	 */
	private int iterations;
	
	public BilateralFilter(Params params) {
		super(params);
	}
	
	@Override
	public Filter createInstance(Params params) {
		return new BilateralFilter(params);
	}

	/**
	 * Must run before apply. The sigmas are sent unchanged as u_sigma_d and u_sigma_r on both
	 * draws of every round.
	 */
	public void configure(RenderTarget blendBuffer, float sigmaSpatial, float sigmaRange,
			int iterations) {
		this.blendBuffer = blendBuffer;
		this.sigmaSpatial = sigmaSpatial;
		this.sigmaRange = sigmaRange;
		this.iterations = iterations;
	}
	
	@Override
	public void apply(RenderTarget src, RenderTarget dst) {
		float srcW = src.getWidth();
		float srcH = src.getHeight();
		float dstW = dst.getWidth();
		float dstH = dst.getHeight();
		
		// The sprite is centred on dst, pivots about its middle and is mirrored on y. Its texture
		// is swapped before each draw, so the one sprite serves every pass.
		Sprite srcSprite = new Sprite(src.getTexture());
		srcSprite.setCenter(dstW/2f, dstH/2f);
		srcSprite.setOriginCenter();
		srcSprite.flip(false, true);
		
		// The scratch target takes src's size and lives only for this call.
		RenderTarget temp = new RenderTarget((int)srcW, (int)srcH);
		
		
		// Link shaders
		String vs = NativeLib.a(662);
		String fs = NativeLib.a(654);
		// vs and fs come from NativeLib.a and are compiled again on each call. Compile errors go
		// to the app log under this class's simple name.
		ShaderProgram shader = new ShaderProgram(vs, fs);
		if (!shader.isCompiled()) {
			Gdx.app.error(getClass().getSimpleName(), shader.getLog());
		}
		
		// Setup transformation matrix and viewport
		OrthographicCamera cam = new OrthographicCamera();
		cam.setToOrtho(false, dstW, dstH);
		ScalingViewport vp = new ScalingViewport(
				Scaling.none, dstW, dstH, cam);
		
		// Setup batch drawer
		SpriteBatch batch = new SpriteBatch(1, shader);
		batch.setProjectionMatrix(cam.combined);

		// Clear the temporary buffer
		temp.begin();
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
		temp.end();
		
		// Compute texel dimensions
		float texelX = 1f / dstW;
		float texelY = 1f / dstH;
		
		int numPasses = iterations;
		for (int i=0; i<numPasses; i++) {
			temp.begin();
			batch.begin();
			batch.setShader(shader);
			
			// Bind the blend texture
			Gdx.gl20.glActiveTexture(Gdx.gl20.GL_TEXTURE1);
			blendBuffer.getTexture().bind();
			Gdx.gl20.glActiveTexture(Gdx.gl20.GL_TEXTURE0);
			// Bind the current image texture
			if (i == 0) {
				srcSprite.setTexture(src.getTexture());
				src.getTexture().bind();
			} else {
				srcSprite.setTexture(dst.getTexture());
				dst.getTexture().bind();
			}
			
			// Set parameters
			shader.setUniformi("tfm", 1);
			shader.setUniformf("imageWidthFactor", texelX);
			shader.setUniformf("imageHeightFactor", texelY);
			shader.setUniformi("tangential", 0);
			shader.setUniformf("u_sigma_d", sigmaSpatial);
			shader.setUniformf("u_sigma_r", sigmaRange);
			
			// Render
			srcSprite.draw(batch);
			batch.end();
			temp.end();
			// The second draw reads temp and writes into dst, using the same uniforms except
			// tangential.
			dst.begin();
			batch.begin();
			batch.setShader(shader);

			// Bind the blend texture
			Gdx.gl20.glActiveTexture(Gdx.gl20.GL_TEXTURE1);
			blendBuffer.getTexture().bind();
			Gdx.gl20.glActiveTexture(Gdx.gl20.GL_TEXTURE0);
			// Bind the current image texture
			srcSprite.setTexture(temp.getTexture());
			temp.getTexture().bind();
			
			// Set parameters
			shader.setUniformi("tfm", 1);
			shader.setUniformf("imageWidthFactor", texelX);
			shader.setUniformf("imageHeightFactor", texelY);
			shader.setUniformi("tangential", 1);
			shader.setUniformf("u_sigma_d", sigmaSpatial);
			shader.setUniformf("u_sigma_r", sigmaRange);
			
			// Render
			srcSprite.draw(batch);
			batch.end();
			dst.end();
		}

		// Cleanup
		batch.dispose();
		shader.dispose();
		temp.dispose();
	}
}
