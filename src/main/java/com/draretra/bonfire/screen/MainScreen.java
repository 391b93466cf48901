package com.draretra.bonfire.screen;

import com.badlogic.gdx.f.a.b.d;
import com.badlogic.gdx.f.a.b.e;
import com.badlogic.gdx.f.a.b.h;
import com.badlogic.gdx.f.a.b.i;
import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.b.k;
import com.badlogic.gdx.f.a.b.l;
import com.badlogic.gdx.f.a.b.p;
import com.badlogic.gdx.f.a.c.c_2;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.f_2;
import com.badlogic.gdx.graphics.b_2;
import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.graphics.n;
import com.draretra.bonfire.BonfireGame;
import com.draretra.bonfire.IntConstants;
import com.draretra.bonfire.ImageUtils;
import com.draretra.bonfire.Job;
import com.draretra.bonfire.effect.Filter.FilterMode;
import com.draretra.bonfire.page.RenderTarget;

/**
 * Screen that shows the processed image in uiStage with mode-specific controls. Every control is
 * built once and hidden. The sync methods decide which controls are visible from the processor's
 * enabled flag and mode.
 */
public class MainScreen extends BaseScreen {

    protected e compareGroup;

    protected i linearSlider;

    protected i slowLinearSlider;

    protected i redSlider;

    protected i greenSlider;

    protected i blueSlider;

    protected ZoomGroup circlePad;

    protected d circleGestureDialog;

    protected k spacerTable;
    protected k buttonTable;
    protected k rootTable;

    protected l alignButton;

    protected l compareButton;

    l.a_2 buttonStyle;

    /**
     * All sizes are multiplied by game.scale. At scale 2 a button is 360 by 200 and the large
     * padding is 120.
     */
    final float buttonWidth;
    final float buttonHeight;

    final float smallPadding;
    final float mediumPadding;
    final float largePadding;

    /**
     * This array is reused for every RGB change and holds red, green and blue in that order.
     */
    private float[] rgbValues = new float[] {0f, 0f, 0f};

    /**
     * These start at 0, so the first resize to any nonzero size counts as a change and builds the
     * layout.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    protected com.badlogic.gdx.graphics.g2d.b_2 font;

    protected e uiStage;

    protected PanZoomListener inputHub;

    protected d imageGestureDialog;

    private HideControlsListener hideListener;

    private SyncSettingsListener syncListener;

    private BackgroundListener resizeListener;

    private ResetCircleListener resetListener;

    public MainScreen(final BonfireGame game) {
        super(game);
        this.buttonWidth = 180 * this.game.scale;
        this.buttonHeight = 100 * this.game.scale;
        this.smallPadding = 10 * this.game.scale;
        this.mediumPadding = 10 * this.game.scale;
        this.largePadding = 60 * this.game.scale;
		// The order below matters. The font must exist before initButtonStyle, and buttonStyle
		// before any gesture dialog. The controls must exist before buildLayout. resetListener
		// must exist before updateCircleControl adds or removes it.
		this.font = new com.badlogic.gdx.graphics.g2d.b_2(f_2.e.internal("data/font.fnt"));
        initButtonStyle();
        uiStage = new e(game.processor.getBackgroundTexture());
        this.inputHub = new PanZoomListener(this.uiStage);
        uiStage.a(this.inputHub);
        // The dialog is only created while the preference is true. Once NoShowButton stores false,
        // later screens skip it.
        if (game.preferences.getBoolean("IMAGE_GESTURE", true))
            this.imageGestureDialog = createGestureDialog(
                    f_2.e.internal("data/texture/image_gestures.png"),
                    "IMAGE_GESTURE");
        stage.b(uiStage);
        uiStage.x();
        buildControls();
        buildLayout();
        this.hideListener = new HideControlsListener();
        game.processor.addListener(this.hideListener);
        this.syncListener = new SyncSettingsListener();
        game.processor.addSyncListener(this.syncListener);
        this.resizeListener = new BackgroundListener();
        game.processor.addResizeListener(this.resizeListener);
        this.resetListener = new ResetCircleListener();
        this.inputHub.addSample(this.resetListener);
        // Brings the new controls in line with the processor's current mode and settings.
        syncLinearSlider();
        syncRgbSliders();
        updateCircleControl();
        syncSlowLinearSlider();
    }

    /**
     * Builds a dialog with the gesture picture and two buttons. The no-show button writes false
     * under key, the same key the callers check before creating the dialog.
     */
    private d createGestureDialog(com.badlogic.gdx.c.a_2 file, String key) {
        n texture = new n(file);
        e textureImage = new e(texture);
        l.a_2 style = this.buttonStyle;
        l closeButton;
        l noShowButton;

        com.badlogic.gdx.graphics.l pixmap = new com.badlogic.gdx.graphics.l(4, 4,
                com.badlogic.gdx.graphics.l.b_2.RGBA8888);
        // A 4x4 pixmap at 0.5 grey with alpha 0.8 is used as the dialog background.
        pixmap.a(0.5f, 0.5f, 0.5f, 0.8f);
        pixmap.a();
        n pixmapTexture = new n(pixmap);
        com.badlogic.gdx.f.a.c.k background = new com.badlogic.gdx.f.a.c.k(new m(pixmapTexture));
        p.a_2 style2 = new p.a_2();
        style2.b = this.font;
        style2.a = background;
        d dialog = new d("", style2);
        dialog.G().g(20f).c(textureImage).e(20f);
        k contentTable = dialog.H();
        contentTable.g(20f);
        contentTable.O().e(20f).b();
        String text = this.game.bundle.a("ui.gesturedialog.close");
        closeButton = new l(text, style);
        closeButton.g(20f);
        dialog.a(closeButton, true);
        contentTable.O().e(20f).b();
        text = this.game.bundle.a("ui.gesturedialog.noshow");
        noShowButton = new NoShowButton(text, style, this.game.preferences, key);
        noShowButton.g(20f);
        dialog.a(noShowButton, true);
        dialog.g(true);
        dialog.d(false);
        dialog.h(false);
        dialog.f(this.game.scale);
        dialog.Q();
        return dialog;
    }

    /**
     * Builds one slider whose knob is knob.png redrawn at 80 * scale pixels, for example 120 at
     * scale 1.5. Its colour comes from color. listener may be null.
     */
    private i createSlider(b_2 color, c_2 listener) {
        h skin = new h();
        int size = (int)(80f * this.game.scale);
        com.badlogic.gdx.graphics.l pixmapImage = new com.badlogic.gdx.graphics.l(
                f_2.e.internal("data/texture/knob.png"));
        com.badlogic.gdx.graphics.l pixmap = new com.badlogic.gdx.graphics.l(size, size,
                com.badlogic.gdx.graphics.l.b_2.RGBA8888);
        pixmap.a(pixmapImage,
                0, 0, pixmapImage.b(), pixmapImage.c(),
                0, 0, size, size);
        // The source image is only needed for the copy above.
        pixmapImage.dispose();
        skin.a("white", new n(pixmap));
        pixmap.dispose();
        com.badlogic.gdx.f.a.c.e knob = skin.a("white", color);
        b_2 trackColor = new b_2(IntConstants.track);
        // The track is drawn at half alpha.
        trackColor.L = 0.5f;
        int trackSize = (int)(10f * this.game.scale);
        pixmap = new com.badlogic.gdx.graphics.l(2, trackSize,
                com.badlogic.gdx.graphics.l.b_2.RGBA8888);
        pixmap.a(trackColor);
        pixmap.a();
        pixmap.a(b_2.c);
        // For a track 15 pixels tall, dy is 7.5, so the line sits on row 7.
        double dy = trackSize * 0.5;
        pixmap.a(0, (int)dy, 2, (int)dy);
        skin.a("background", new n(pixmap));
        pixmap.dispose();
        com.badlogic.gdx.f.a.c.e background = skin.f("background");
        i.a_2 style = new i.a_2(background, knob);
        i slider = new i(
                    -0.50f, 0.50f, 0.01f, false, style);
        slider.g(0f);
        slider.a(10f, 400f);
        if (listener != null) {
            slider.a(listener);
        }
        return slider;
    }

    private void setRgbSlidersVisible(boolean visible) {
        if (visible) {
            this.redSlider.a(true);
            this.greenSlider.a(true);
            this.blueSlider.a(true);
        } else {
            this.redSlider.a(false);
            this.greenSlider.a(false);
            this.blueSlider.a(false);
        }
    }

    /**
     * values must hold at least three entries: red, green, blue.
     */
    private void setRgbSliderValues(float[] values) {
        this.redSlider.g(values[0]);
        this.greenSlider.g(values[1]);
        this.blueSlider.g(values[2]);
    }

    private void initButtonStyle() {
        this.buttonStyle = new l.a_2();
        this.buttonStyle.a = new com.badlogic.gdx.f.a.c.h(
                new com.badlogic.gdx.graphics.g2d.e(
                new n(f_2.e.internal(
                "data/texture/mainscreen_button_up.png")),
                36, 36, 36, 36));
        this.buttonStyle.b = new com.badlogic.gdx.f.a.c.h(
                new com.badlogic.gdx.graphics.g2d.e(
                new n(f_2.e.internal(
                "data/texture/mainscreen_button_down.png")),
                36, 36, 36, 36));
        this.buttonStyle.m = this.font;
        this.buttonStyle.n = new b_2(IntConstants.buttonText);
        this.buttonStyle.m.h().a(this.game.scale);
    }

    private void initMainButtons() {
        String text = this.game.bundle.a(
                "ui.mainscreen.buttonalign");
        this.alignButton = new l(text, this.buttonStyle);
        this.alignButton.a(new com.badlogic.gdx.f.a.c.d() {
            @Override
            public void b(f event, float x, float y) {
                super.b(event, x, y);
                centerStage((int)stage.h(),
                        (int)stage.i());
            }
        });
        text = this.game.bundle.a("ui.mainscreen.buttoncompare");
        this.compareButton = new l(text, this.buttonStyle);
        this.compareButton.a(new com.badlogic.gdx.f.a.c.d() {
            @Override
            public boolean a(f e,
                    float x, float y, int p, int b) {
                RenderTarget target = game.processor.getRenderTarget();
                // The comparison only opens when the render target has the same size as uiStage. A
                // fresh group is placed on uiStage's bounds each time.
                if (target.getWidth() == uiStage.K() &&
                        target.getHeight() == uiStage.L()) {
                    compareGroup = new e(target.getTexture());
                    compareGroup.a(uiStage.i(),
                            uiStage.j(), uiStage.k(), uiStage.l());
                    uiStage.a(false);
                    stage.b(compareGroup);
                    compareGroup.x();
                }
                return true;
            }
            @Override
            public void b(f e,
                    float x, float y, int p, int b) {
                // compareGroup stays null until a matching comparison has been made, so it is
                // checked before use. uiStage is restored either way.
                if (compareGroup != null)
                    compareGroup.a(false);
                uiStage.a(true);
            }
        });
    }

    private void initLinearSlider() {
        c_2 changeListener = new c_2() {
            @Override
            public void a(
                    c_2.a_2 event, com.badlogic.gdx.f.a.b_2 actor) {
                if (actor.h()) {
                    float result = ((i)actor).D();
                    // Setting the slider from syncLinearSlider gives a value equal to the current
                    // strength. This check keeps that from being sent back to the processor.
                    if (result != game.processor.getStrength())
                        game.processor.setStrength(result);
                }
            }
        };
        this.linearSlider = createSlider(
                new b_2(IntConstants.linear), changeListener);
    }

    private void initSlowLinearSlider() {
        // This slider has no change listener. Its strength is applied only from the handler below
        // and is bracketed by beginBusy and endBusy.
        this.slowLinearSlider = createSlider(
                new b_2(IntConstants.slowLinear), null);
        this.slowLinearSlider.a(new com.badlogic.gdx.f.a.c.d() {
            @Override
            public void b(f event, float x, float y, int p, int b) {
                if (slowLinearSlider.h()) {
                    super.b(event, x, y, p, b);
                    float result = slowLinearSlider.D();
                    if (result != game.processor.getStrength()) {
                        game.beginBusy();
                        game.processor.setStrength(result);
                        game.endBusy();
                    }
                }
            }
        });
    }

    private void initRgbSliders() {
        c_2 changeListener = new c_2() {
            @Override
            public void a(
                    c_2.a_2 event,
                    com.badlogic.gdx.f.a.b_2 actor) {
                // One listener is shared by all three sliders. It reads every slider, so the
                // processor always gets a full triple.
                if (actor.h()) {
                    rgbValues[0] = redSlider.D();
                    rgbValues[1] = greenSlider.D();
                    rgbValues[2] = blueSlider.D();
                    game.processor.setTintValues(rgbValues);
                }
            }
        };

        this.redSlider = createSlider(
                new b_2(IntConstants.red),
                changeListener);
        this.greenSlider = createSlider(
                new b_2(IntConstants.green),
                changeListener);
        this.blueSlider = createSlider(
                new b_2(IntConstants.blue),
                changeListener);
    }

    private void initCircleControl() {
        com.badlogic.gdx.graphics.l pixmap = new com.badlogic.gdx.graphics.l(4, 4,
                com.badlogic.gdx.graphics.l.b_2.RGBA8888);
        pixmap.a(0.5f, 0.5f, 0.5f, 0f);
        pixmap.a();
        n texture = new n(pixmap);
        this.circlePad = new ZoomGroup(texture, this.uiStage);
        this.circlePad.a(0.5f, 0.5f, 0.2f);
        this.circlePad.a(new c_2() {
            @Override
            public void a(c_2.a_2 event, com.badlogic.gdx.f.a.b_2 actor) {
                if (actor.h()) {
                    com.badlogic.gdx.math.b_2 position = circlePad.getPosition();
                    // This skips positions that already match, so zoomTo from updateCircleControl
                    // does not send the same tint back.
                    if (!position.equals(game.processor.getTintColor()))
                        game.processor.setTintColor(position);
                }
            }
        });
        if (this.game.preferences.getBoolean(
                "CIRCLE_CONTROL_GESTURE", true)) {
            this.circleGestureDialog = createGestureDialog(
                    f_2.e.internal("data/texture/circle_gestures.png"),
                    "CIRCLE_CONTROL_GESTURE");
        }
    }

    /**
     * While CIRCLE mode is active, this moves the pad to the stored tint. When the pad is first
     * shown, it registers resetListener and shows or hides the gesture dialog. In every other
     * state it hides both and unregisters resetListener.
     */
    private void updateCircleControl() {
        if (this.game.processor.isEnabled() &&
                this.game.processor.getMode() == FilterMode.CIRCLE) {
            com.badlogic.gdx.math.b_2 current = this.circlePad.getPosition();
            com.badlogic.gdx.math.b_2 settings = this.game.processor.getTintColor();
            if (!(current.a == settings.a &&
                    current.b == settings.b &&
                    current.c == settings.c)) {
                this.circlePad.zoomTo(settings);
            }
            if (!this.circlePad.h()) {
                this.circlePad.a(true);
                this.inputHub.addSample(this.resetListener);
                if (this.circleGestureDialog != null) {
                    // The preference is read again because NoShowButton can clear it while this
                    // screen is alive.
                    if (this.game.preferences.getBoolean(
                            "CIRCLE_CONTROL_GESTURE", true)) {
                        this.circleGestureDialog.b(this.stage);
                        this.circleGestureDialog.a(true);
                    } else {
                        this.circleGestureDialog.i_();
                        this.circleGestureDialog.a(false);
                    }
                }
            }
        } else {
            this.circlePad.a(false);
            if (this.circleGestureDialog != null) {
                this.circleGestureDialog.i_();
                this.circleGestureDialog.a(false);
            }
            this.inputHub.removeSample(this.resetListener);
        }
    }

    @Override
    public void a() {
        super.a();
        if (this.imageGestureDialog != null)
            this.imageGestureDialog.b(this.stage);
    }

    @Override
    public void a(float delta) {
        // Each frame is cleared to opaque black before the stages are drawn.
        f_2.g.glClearColor(0f, 0f, 0f, 1f);
        // 16384 is the color buffer bit
        f_2.g.glClear(16384);
        this.stage.b();
        this.stage.a();
    }


    @Override
    public void a(int width, int height) {
        super.a(width, height);
        // The layout is only rebuilt when the size really differs from the last recorded one.
        if (isSizeChanged(width, height)) {
            centerStage(width, height);
            this.lastWidth = width;
            this.lastHeight = height;
            buildLayout();
        }
    }

    boolean isSizeChanged(int width, int height) {
        return this.lastWidth != width || this.lastHeight != height;
    }

    /**
     * The position is reset to 0 before fitting to the screen size. The pad is laid out again
     * afterwards so it follows the image.
     */
    protected void centerStage(int width, int height) {
        this.uiStage.b(0f);
        this.uiStage.c(0f);
        com.badlogic.gdx.math.l scale = ImageUtils.fitSize(
                this.uiStage.K(), this.uiStage.L(),
                width, height);
        this.uiStage.d(scale.d);
        this.uiStage.e(scale.e);
        // width / 2 is integer division, so a width of 1081 gives 540.
        com.badlogic.gdx.math.l offset = new com.badlogic.gdx.math.l(width / 2, height / 2).c(
                new com.badlogic.gdx.math.l(-this.uiStage.k() / 2f,
                            -this.uiStage.l() / 2f));
        this.uiStage.b(offset.d);
        this.uiStage.c(offset.e);
        this.circlePad.layoutOnTarget();
    }

    @Override
    public void d() {
    }

    /**
     * Each control starts hidden. circlePad goes on the stage here, before buildLayout adds the
     * root table.
     */
    protected void buildControls() {
        initLinearSlider();
        this.linearSlider.a(false);
        initSlowLinearSlider();
        this.slowLinearSlider.a(false);
        initRgbSliders();
        setRgbSlidersVisible(false);
        initCircleControl();
        this.circlePad.a(false);
        this.stage.b(this.circlePad);
        this.circlePad.w();
        initMainButtons();
    }

    /*
     * Layout of the UI
     */
    protected void buildLayout() {
        // buildLayout runs again on every size change, so the previous root table is passed to a()
        // and dropped before a new one is built.
        if (this.rootTable != null) {
            this.rootTable.a();
            this.rootTable = null;
        }
        float stageWidth = this.stage.h();
        float stageHeight = this.stage.i();
        this.rootTable = new k();
        this.rootTable.f(true);
        this.rootTable.b(false);
        this.spacerTable = new k();
        this.rootTable.c(this.spacerTable).d().e();
        this.buttonTable = new k();
        this.buttonTable.c(
                this.alignButton).a(this.buttonWidth).
                b(this.buttonHeight).g(this.smallPadding).
            i(this.mediumPadding).f(this.largePadding);
        this.buttonTable.O();
        this.buttonTable.c(
                this.compareButton).a(this.buttonWidth).b(this.buttonHeight).
                g(this.smallPadding).
                i(this.mediumPadding).
                f(this.largePadding);
        this.rootTable.c(this.buttonTable).e();
        this.rootTable.O();
        // Slider rows take 80% of the stage width, for example 864 for 1080. The 0.03 factor gives
        // 57.6 on a stage 1920 tall.
        this.rootTable.c(
                this.redSlider).a(2).
                a(stageWidth * 0.80f).
                h(stageHeight * 0.03f).
                d();
        this.rootTable.O();
        this.rootTable.c(
                this.greenSlider).a(2).
                a(stageWidth * 0.80f).
                h(stageHeight * 0.03f).
                d();
        this.rootTable.O();
        // The linear, blue and slow-linear sliders share one cell. Each needs a different mode, so
        // at most one of them is visible at a time.
        j sliderTable = new j();
        sliderTable.c(this.linearSlider);
        sliderTable.c(this.blueSlider);
        sliderTable.c(this.slowLinearSlider);
        this.rootTable.c(sliderTable).a(2).
            a(stageWidth * 0.80f).
            h(stageHeight * 0.05f).d();
        this.stage.b(this.rootTable);
        this.rootTable.w();
    }

    public void syncLinearSlider() {
        if (this.game.processor.isEnabled() &&
                this.game.processor.getMode() == FilterMode.LINEAR) {
            if (!this.linearSlider.h())
                this.linearSlider.a(true);
            float current = this.linearSlider.D();
            float settings = this.game.processor.getStrength();
            // The slider is only set when its value differs, so its listener does not fire for a
            // value that is already applied.
            if (current != settings)
                this.linearSlider.g(settings);
        } else {
            this.linearSlider.a(false);
        }
    }

    public void syncSlowLinearSlider() {
        if (this.game.processor.isEnabled() &&
                this.game.processor.getMode() == FilterMode.SLOW_LINEAR) {
            if (!this.slowLinearSlider.h())
                this.slowLinearSlider.a(true);
            float current = this.slowLinearSlider.D();
            float settings = this.game.processor.getStrength();
            if (current != settings)
                this.slowLinearSlider.g(settings);
        } else {
            this.slowLinearSlider.a(false);
        }
    }

    public void syncRgbSliders() {
        if (this.game.processor.isEnabled() &&
                this.game.processor.getMode() == FilterMode.RGB) {
            // All three RGB sliders are toggled together, so red alone stands for the group.
            if (!this.redSlider.h())
                setRgbSlidersVisible(true);
            float[] values = new float[] {this.redSlider.D(),
                    this.greenSlider.D(), this.blueSlider.D()};
            float[] settings = this.game.processor.getTintValues();
            if (!values.equals(settings))
                setRgbSliderValues(settings);
        } else {
            setRgbSlidersVisible(false);
        }
    }

    /**
     * Registered with inputHub only while the circle control is shown.
     */
    private class ResetCircleListener implements Job {
        @Override
        public void execute() {
            circlePad.layoutOnTarget();
        }
    }

    /**
     * Runs when the processor's background changes. It swaps uiStage's drawable and centres it on
     * the current screen size.
     */
    private class BackgroundListener implements Job {
        @Override
        public void execute() {
            uiStage.a(new com.badlogic.gdx.f.a.c.k(new m(
                    game.processor.getBackgroundTexture())));
            centerStage(f_2.b.getWidth(),
                    f_2.b.getHeight());
        }
    }

    /**
     * Keeps the controls in line with the processor after its settings change. The order matches
     * the constructor.
     */
    private class SyncSettingsListener implements Job {
        @Override
        public void execute() {
            syncLinearSlider();
            syncRgbSliders();
            updateCircleControl();
            syncSlowLinearSlider();
        }
    }

    /**
     * Hides every control and gesture dialog and stops resetListener, whatever the current mode.
     */
    private class HideControlsListener implements Job {
        @Override
        public void execute() {
            if (circleGestureDialog != null) {
                circleGestureDialog.i_();
                circleGestureDialog.a(false);
            }
            if (imageGestureDialog != null) {
                imageGestureDialog.i_();
                imageGestureDialog.a(false);
            }
            linearSlider.a(false);
            slowLinearSlider.a(false);
            setRgbSlidersVisible(false);
            circlePad.a(false);
            inputHub.removeSample(resetListener);
        }
    }
}
