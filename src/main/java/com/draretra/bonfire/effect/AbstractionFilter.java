/*
 * Builds stylized renders of an image from a chain of GPU passes chosen by mode3. The source is
 * converted to LAB, and an edge map steers a bilateral filter. The result is either converted back
 * to RGB (Bilateral) or sent through TFM, stipple, two-color, fill and duotone stages for the
 * sketch, crayon and split-tone modes. applySettings picks the mode and colors, apply runs the
 * chain, and release frees what is cached. Stage outputs persist between apply calls, so while
 * needsUpdate stays false a later call reruns only the final stages with a new strength.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.math.Vector3;
import com.draretra.bonfire.ImageUtils;
import com.draretra.bonfire.page.RenderTarget;
import com.draretra.bonfire.effect.pass.ColorConversion;
import com.draretra.bonfire.effects.BilateralFilter;
import com.draretra.bonfire.effects.DualColorEffect;
import com.draretra.bonfire.effects.StippleEffect;
import com.draretra.bonfire.effects.TexelFactorAltEffect;
import com.draretra.bonfire.effects.TexelFactorEffect;
import com.draretra.bonfire.effects.TfmEffect;
import com.draretra.bonfire.effects.XdogFillEffect;

public class AbstractionFilter extends Filter {

    public enum AbstractionMode {
        Bilateral(1), Sketch_SOFT(2), Sketch_HARD(3), CRAYON(4), SPLIT_TONE(5);
        private final int value;

        private AbstractionMode(int value) {
            this.value = value;
        }
    }

    /**
     * Holds the LAB conversion of the source; later full runs reuse it while needsUpdate is false.
     */
    private RenderTarget tmpBuffer;
    /**
     * Holds the bilateral output, which is still in LAB; the LAB2RGB conversion below turns it
     * back to RGB.
     */
    private RenderTarget rgbFilteredBuffer;
    /**
     * The selected abstraction mode; it stays null until applySettings runs.
     */
    private AbstractionMode mode3;
    private int smallLoop, loopCount;
    private float sigmaD, sigmaR;
    private Vector3 fillColor, foreColor;
    private float fillThreshold;

    private DualColorEffect sketchHardPass;
    private XdogFillEffect crayonPass;
    private DuotoneTint splitTonePass;

    /**
     * Kept stage outputs: sketchBuffer holds the stipple result, crayonBuffer the RGB filtered
     * image and splitToneBuffer the fill result; the fast path in apply reads them.
     */
    private RenderTarget sketchBuffer, crayonBuffer, splitToneBuffer;
    private Vector3 shadowColor, highlightColor;
    private ColorConversion colorConverter;
    private BilateralFilter bilateralPass;
    private RenderTarget edgeBuffer;

    /**
     * Builds and releases a new edge pass on each call, so no edge-pass state lives between runs.
     */
    private void computeEdges(RenderTarget edgeOut, RenderTarget image) {
        // Compute edge map of the second buffer and put results in the first
        TexelFactorAltEffect edgePass = new TexelFactorAltEffect(null);
        edgePass.apply(image, edgeOut);
        edgePass.release();
    }
    
    public AbstractionFilter(Params config) {
        super(config);
    }

    @Override
    public Filter createInstance(Params config) {
        return new AbstractionFilter(config);
    }

    /**
     * Disposes every cached buffer and pass and sets each field to null, so the next apply finds
     * colorConverter null and allocates a new set. Each step checks for null first, so a second
     * call frees nothing further.
     */
    @Override
    public void release() {
        super.release();
        if (sketchBuffer != null) {
            sketchBuffer.dispose();
            sketchBuffer = null;
        }
        if (crayonBuffer != null) {
            crayonBuffer.dispose();
            crayonBuffer = null;
        }
        if (splitToneBuffer != null) {
            splitToneBuffer.dispose();
            splitToneBuffer = null;
        }
        if (sketchHardPass != null) {
            sketchHardPass.release();
            sketchHardPass = null;
        }
        if (crayonPass != null) {
            crayonPass.release();
            crayonPass = null;
        }
        if (splitTonePass != null) {
            splitTonePass.release();
            splitTonePass = null;
        }
        if (colorConverter != null) {
            colorConverter.release();
            colorConverter = null;
        }
        if (bilateralPass != null) {
            bilateralPass.release();
            bilateralPass = null;
        }
        if (edgeBuffer != null) {
            edgeBuffer.dispose();
            edgeBuffer = null;
        }
        if (tmpBuffer != null) {
            tmpBuffer.dispose();
            tmpBuffer = null;
        }
        if (rgbFilteredBuffer != null) {
            rgbFilteredBuffer.dispose();
            rgbFilteredBuffer = null;
        }
    }
    
    @Override
    public void apply(RenderTarget srcBuffer, RenderTarget dstBuffer) {
        float sW = srcBuffer.getWidth();
        float sH = srcBuffer.getHeight();
        
        // Scale passed to the two-color and fill passes; only non-Bilateral modes change it, e.g.
        // strength 0.4 gives 1 + 0.2 = 1.2.
        float sf = 1f;
        // In Bilateral mode strength sets sigmaD instead, overriding the configured value:
        // negative strength lowers it one-to-one (-0.3 gives 1.2), positive strength is scaled by
        // 7 (0.2 gives 2.9).
        if (mode3 == AbstractionMode.Bilateral) {
            if (strength <= 0f) {
                sigmaD = 1.5f+strength;
            } else {
                sigmaD = 1.5f+(strength*7f);
            }
        } else {
            sf = 1f+(strength*0.5f);
        }

        // Fast path: with nothing upstream changed and a sketch result present, the hard, crayon
        // and split-tone modes rerun only their last stages with the new scale. Bilateral and
        // Sketch_SOFT fall through to a full run.
        if (!needsUpdate && sketchBuffer != null) {
            if (mode3 == AbstractionMode.Sketch_HARD) {
                sketchHardPass.configure(fillColor, foreColor, fillThreshold, sf);
                sketchHardPass.apply(sketchBuffer, dstBuffer);
                return;
            } else if (mode3 == AbstractionMode.CRAYON || mode3 == AbstractionMode.SPLIT_TONE) {
                crayonPass.configure(sketchBuffer, fillColor, fillThreshold, sf);
                if (mode3 == AbstractionMode.CRAYON) {
                    crayonPass.apply(crayonBuffer, dstBuffer);
                } else if (mode3 == AbstractionMode.SPLIT_TONE) {
                    // At strength exactly -0.5, the lower limit setStrength allows, the duotone
                    // tint is applied directly to the source image and the crayon stage is
                    // skipped.
                    if (strength != -0.5f) {
                        crayonPass.apply(crayonBuffer, splitToneBuffer);
                        splitTonePass.apply(splitToneBuffer, dstBuffer);
                    } else {
                        splitTonePass.apply(srcBuffer, dstBuffer);
                    }               
                }
                return;
            }
        }
        
        // On the first run, or the first after release, this allocates the converter, the
        // bilateral pass and the buffers at the source size.
        if (colorConverter == null) {
            colorConverter = new ColorConversion(null);
            bilateralPass = new BilateralFilter(null);
            edgeBuffer = new RenderTarget((int)sW, (int)sH);
            tmpBuffer = new RenderTarget((int)sW, (int)sH);
            rgbFilteredBuffer = new RenderTarget(sW, sH);
        }
        // A sketch run disposes these two, so a later full run makes them again with fresh edges.
        if (edgeBuffer == null) {
            edgeBuffer = new RenderTarget((int)sW, (int)sH);
            rgbFilteredBuffer = new RenderTarget(sW, sH);
            needsUpdate = true;
        }
        
        // The LAB conversion and edge map are recomputed only when needsUpdate is set. Otherwise
        // the previous tmpBuffer and edgeBuffer contents are reused.
        if (needsUpdate) {
            // Make LAB version of our image
            colorConverter.setConversion(ColorConversion.Conversion.RGB2LAB);
            colorConverter.apply(srcBuffer, tmpBuffer);
            ImageUtils.sleepQuietly(100L);
            // The edges come from the RGB source, not from the LAB copy.
            computeEdges(edgeBuffer, srcBuffer);
        }
        ImageUtils.sleepQuietly(100L);

        // Apply bilateral filter
        bilateralPass.configure(edgeBuffer, sigmaD, sigmaR, smallLoop);
        bilateralPass.apply(tmpBuffer, rgbFilteredBuffer);

        if (mode3 == AbstractionMode.Bilateral) {
            // Convert back to RGB
            colorConverter.setConversion(ColorConversion.Conversion.LAB2RGB);
            colorConverter.apply(rgbFilteredBuffer, dstBuffer);
        } else if (mode3 == AbstractionMode.Sketch_SOFT
            || mode3 == AbstractionMode.Sketch_HARD
            || mode3 == AbstractionMode.CRAYON
            || mode3 == AbstractionMode.SPLIT_TONE) {
            // TFM pass
            TfmEffect tfm = new TfmEffect(null);
            // The TFM result is blended with the edge map; this buffer and lumBuffer live for one
            // run only and are disposed at the end of this branch.
            RenderTarget tfmBuffer = new RenderTarget((int)sW, (int)sH);
            tfm.setBlendBuffer(edgeBuffer);
            tfm.apply(rgbFilteredBuffer, tfmBuffer);
            tfm.release();
            edgeBuffer.dispose();
            edgeBuffer = null;
            ImageUtils.sleepQuietly(100L);
            // Texel factor pass on the source image
            TexelFactorEffect lumPass = new TexelFactorEffect(null);
            RenderTarget lumBuffer = new RenderTarget((int)sW, (int)sH);
            lumPass.apply(srcBuffer, lumBuffer);
            lumPass.release();
            ImageUtils.sleepQuietly(100L);
            // Apply stipple calculations
            StippleEffect stipplePass = new StippleEffect(null);
            stipplePass.setBlendBuffer(lumBuffer);
            if (mode3 == AbstractionMode.Sketch_SOFT) {
                // Sketch_SOFT has no later stage, so the filtered buffer is dropped here and the
                // stipple result goes straight to dstBuffer.
                rgbFilteredBuffer.dispose();
                rgbFilteredBuffer = null;
                stipplePass.apply(tfmBuffer, dstBuffer);
            } else if (mode3 == AbstractionMode.Sketch_HARD
                || mode3 == AbstractionMode.CRAYON
                || mode3 == AbstractionMode.SPLIT_TONE) {
                // The stipple result is kept in sketchBuffer, replacing any earlier one, so the
                // fast path can reuse it.
                if (sketchBuffer != null) sketchBuffer.dispose();
                sketchBuffer = new RenderTarget((int)sW, (int)sH);
                stipplePass.apply(tfmBuffer, sketchBuffer);
                ImageUtils.sleepQuietly(100L);
                // Two-color sketch pass
                if (sketchHardPass != null) sketchHardPass.release();
                // The new two-color pass is stored in the field for the fast path; the previous
                // one is released first.
                sketchHardPass = new DualColorEffect(null);
                sketchHardPass.configure(fillColor, foreColor, fillThreshold, sf);
                if (mode3 == AbstractionMode.Sketch_HARD) {
                    rgbFilteredBuffer.dispose();
                    rgbFilteredBuffer = null;
                    sketchHardPass.apply(sketchBuffer, dstBuffer);
                } else if (mode3 == AbstractionMode.CRAYON || mode3 == AbstractionMode.SPLIT_TONE) {
                    
                    if (crayonBuffer != null) crayonBuffer.dispose();
                    crayonBuffer = new RenderTarget((int)sW, (int)sH);
                    // Convert back to RGB
                    colorConverter.setConversion(ColorConversion.Conversion.LAB2RGB);
                    // The fill stages draw from the RGB filtered image, so it is converted before
                    // rgbFilteredBuffer is freed.
                    colorConverter.apply(rgbFilteredBuffer, crayonBuffer);
                    rgbFilteredBuffer.dispose();
                    rgbFilteredBuffer = null;
                    
                    // Crayon fill pass
                    if (crayonPass != null) crayonPass.release();
                    crayonPass = new XdogFillEffect(null);
                    // The fill pass receives sketchBuffer through configure and draws from
                    // crayonBuffer.
                    crayonPass.configure(sketchBuffer, fillColor, fillThreshold, sf);
                    if (mode3 == AbstractionMode.CRAYON) {
                        crayonPass.apply(crayonBuffer, dstBuffer);
                    } else if (mode3 == AbstractionMode.SPLIT_TONE) {
                        if (splitToneBuffer != null) splitToneBuffer.dispose();
                        splitToneBuffer = new RenderTarget((int)sW, (int)sH);
                        crayonPass.apply(crayonBuffer, splitToneBuffer);
                        if (splitTonePass != null) splitTonePass.release();
                        splitTonePass = new DuotoneTint(null);
                        // Split tone tints the fill result with the shadow and highlight colors
                        // set in applySettings.
                        splitTonePass.setColors(shadowColor, highlightColor);
                        splitTonePass.apply(splitToneBuffer, dstBuffer);
                    }
                }
            }
            lumBuffer.dispose();
            tfmBuffer.dispose();
            stipplePass.release();
        }
        // Clearing the flag turns on the fast path and the LAB/edge reuse for the next call, until
        // setNeedsUpdate(true) or a recreated edge buffer sets it again.
        needsUpdate = false;
    }

    /**
     * Resets every setting to its default first, so keys missing from config fall back to defaults
     * rather than to earlier values. Present values are cast to their expected types, and a
     * mismatch throws ClassCastException. The Filter constructor calls this only for a non-null
     * config.
     */
    @Override
    public void applySettings(Params config) {
        
        mode3 = AbstractionMode.Bilateral;
        smallLoop = 4;
        loopCount = 4;
        sigmaD = 1.5f;
        sigmaR = 4.25f;
        fillColor = new Vector3(1f, 1f, 1f);
        foreColor = new Vector3(0f, 0f, 0f);
        fillThreshold = 1.1f;
        shadowColor = new Vector3(0f, 0f, 0f);
        highlightColor = new Vector3(1f, 1f, 1f);

        Object smode = config.get("effectAbstraction.mode");
        if (smode != null) {
            // Hard, crayon and split-tone report LINEAR and Bilateral reports SLOW_LINEAR;
            // Sketch_SOFT, or a missing mode key, leaves mode as it was.
            mode3 = (AbstractionMode) smode;
            switch (mode3) {
            case Sketch_HARD:
                mode = FilterMode.LINEAR;
                break;
            case CRAYON:
                mode = FilterMode.LINEAR;
                break;
            case SPLIT_TONE:
                mode = FilterMode.LINEAR;
                break;
            case Bilateral:
                mode = FilterMode.SLOW_LINEAR;
                break;
            default:
                break;
            }
        }
        
        // In Bilateral mode, apply overwrites this sigma_d with the strength formula on every
        // call.
        Object value = config.get("effectAbstraction.sigma_d");
        if (value != null) {
            sigmaD = ((Float) value);
        }
        value = config.get("effectAbstraction.small_loop");
        if (value != null) {
            smallLoop = ((Integer) value);
        }
        value = config.get("effectAbstraction.fill_color");
        if (value != null) {
            fillColor = ((Vector3) value);
        }
        foreColor = config.getOrDefault("effectAbstraction.fore_color", foreColor);
        value = config.get("effectAbstraction.fillThresh");
        if (value != null) {
            fillThreshold = ((Float) value);
        }
        shadowColor = config.getOrDefault("filterSplitTone.shadow", shadowColor);
        highlightColor = config.getOrDefault("filterSplitTone.highlight", highlightColor);
    }

    /**
     * Every mode except Sketch_SOFT reports that it needs a shader.
     */
    @Override
    public boolean requiresShader() {
        boolean requires = false;
        switch (mode3) {
        case Bilateral:
        case Sketch_HARD:
        case CRAYON:
        case SPLIT_TONE:
            requires = true;
            break;
        case Sketch_SOFT:
            requires = false;
            break;
        default:
            break;
        }
        return requires;
    }

    @Override
    public boolean supportsAlpha() {
        return true;
    }

}
