/*
 * Produces a soft, slightly darkened blur of the source. The source is shrunk by scaleFactor,
 * darkened with a DoubleGain pass, blurred, enlarged back to source size and then blurred again at
 * full size. initBuffers builds the result once, on the first apply, and keeps it in blurred.
 * Later apply calls only copy blurred into dest and ignore new source contents until release drops
 * it.
 */
package com.draretra.bonfire.effect;

import com.draretra.bonfire.effect.pass.GaussianBlur;
import com.draretra.bonfire.page.RenderTarget;

public class Blur extends Filter {

	private float scaleFactor;
	private GaussianBlur.Radius radius;

	private RenderTarget blurred = null;
	float srcWidth, srcHeight, dstWidth, dstHeight;
	int scaledWidth, scaledHeight;

	public Blur(Params params) {
		super(params);
	}

	@Override
	public Filter createInstance(Params param) {
		return new Blur(param);
	}

	@Override
	public void release() {
		if (blurred != null) {
			blurred.dispose();
			blurred = null;
		}
		super.release();
	}

	@Override
	public void apply(RenderTarget src, RenderTarget dest) {
		initBuffers(src, dest);
		dest.drawFrom(blurred);
	}

	protected void initBuffers(RenderTarget src, RenderTarget dst) {
		if (blurred == null) {
			srcWidth = src.getWidth();
			srcHeight = src.getHeight();
			dstWidth = dst.getWidth();
			dstHeight = dst.getHeight();

			scaledWidth = (int) (srcWidth * scaleFactor);
			scaledHeight = (int) (srcHeight * scaleFactor);
			RenderTarget scaledSrc = new RenderTarget(scaledWidth, scaledHeight);
			scaledSrc.drawScaled(src, scaleFactor);
			RenderTarget strongDecrease = new RenderTarget(scaledWidth, scaledHeight);
			DoubleGain exposure = new DoubleGain(null);
			exposure.setStrength(-0.15f);
			exposure.apply(scaledSrc, strongDecrease);
			exposure.release();
			scaledSrc.dispose();
			RenderTarget strongDecS = new RenderTarget(scaledWidth, scaledHeight);
			GaussianBlur blur = new GaussianBlur(null);
			blur.setRadius(radius);
			blur.apply(strongDecrease, strongDecS);
			strongDecrease.dispose();

			RenderTarget resized = new RenderTarget(srcWidth, srcHeight);
			resized.drawScaled(strongDecS, 1.0f / scaleFactor);
			strongDecS.dispose();

			blurred = new RenderTarget(srcWidth, srcHeight);
			// The same GaussianBlur instance is reused with Radius5 for the full-size pass and
			// released only after this second use.
			blur.setRadius(GaussianBlur.Radius.Radius5);
			blur.apply(resized, blurred);
			resized.dispose();
			blur.release();
		}
	}

	@Override
	public void applySettings(Params params) {
		super.applySettings(params);
		this.radius = params.getOrDefault("gaussianblur.radius", GaussianBlur.Radius.Radius4);
		this.scaleFactor = params.getOrDefault("param.scale", 0.0625f);
	}
}
