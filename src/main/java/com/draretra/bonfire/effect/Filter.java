package com.draretra.bonfire.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Circle;
import com.draretra.bonfire.MainScreen;
import com.draretra.bonfire.page.RenderTarget;

/**
 * Base class for image filters. Subclasses implement {@link #apply} and
 * {@link #createInstance(Params)}.
 */
public abstract class Filter {

    /**
     * Creates a copy of the supplied offset.
     */
    public Offset getOutputSize(Offset config) {
        // Field-by-field copy, so later edits to the result leave config untouched. A null config
        // throws NullPointerException.
        Offset copy = new Offset();
        copy.dx = config.dx;
        copy.dy = config.dy;
        return copy;
    }
    
    public enum FilterMode {
        UNAVAILABLE(-1), LINEAR(1), CIRCLE(2), RGB(3), SLOW_LINEAR(4);

        private final int value;

        private FilterMode(int value) {
            this.value = value;
        }
    }

    /** how strong the effect is **/
    public float strength;
    /** what effect-specific values are used **/
    public float[] tint;
    /** must always compute a fresh version if true **/
    protected boolean needsUpdate = true;
    /** where this eventually needs to be output **/
    protected RenderTarget outputBuffer = null;
    /**
     * Looked up once per filter when it is constructed. The cast throws ClassCastException if the
     * application listener is not a MainScreen.
     */
    protected MainScreen app = (MainScreen)Gdx.app.getApplicationListener();
    protected FilterMode mode = FilterMode.UNAVAILABLE;
    /** generic tint color (when applicable) **/
    public Circle circle = new Circle();

    /**
     * Resets default values and applies supplied config.
     * 
     * @param config optional config, or null.
     */
    public Filter(Params config) {
        // resetDefaults runs first, so config values override the defaults. Both calls happen
        // before any subclass field initializers run, so overrides must not rely on subclass
        // fields being initialized.
        resetDefaults();
        if (config != null) {
            applySettings(config);
        }
    }

    /**
     * Apply supplied settings.
     */
    public void applySettings(Params config) {
    }

    public void release() {
        
    }

    /**
     * Return a new instance of this filter, initialized with supplied config.
     */
    public abstract Filter createInstance(Params config);

    public boolean requiresShader() {
        return false;
    }

    public boolean supportsAlpha() {
        return false;
    }

    public FilterMode getMode() {
        return mode;
    }

    /**
     * Override to reset specific defaults for this effect.
     */
    public void resetDefaults() {
        strength = 0f;
        circle.set(0.5f, 0.5f, 0.2f);
        // A fresh array is made on each reset, so an array handed out by getTint earlier no longer
        // tracks this filter.
        tint = new float[3];
        for (int i = 0; i < 3; i++) {
            tint[i] = 0;
        }
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float amount) {
        // Clamps to the range -0.5 to 0.5: 0.8 becomes 0.5, and -2 becomes -0.5.
        this.strength = Math.max(-0.5f, Math.min(amount, 0.5f));
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        // Copies the three components into the held circle, so the caller's object can change
        // later without affecting this filter.
        this.circle.set(circle.x, circle.y, circle.radius);
    }

    /**
     * Returns the live array; writing through it changes this filter's tint.
     */
    public float[] getTint() {
        return tint;
    }

    public void setOutputBuffer(RenderTarget output) {
        this.outputBuffer = output;
    }

    public abstract void apply(RenderTarget srcBuffer, RenderTarget dstBuffer);

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public void setTintValues(float[] tintValues) {
        // Keeps the caller's array as is, so later writes to it change this filter's tint.
        this.tint = tintValues;
    }

}
