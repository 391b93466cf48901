/*
 * Shows the processor's current image as a background Image that can be panned and zoomed, with
 * two buttons and a set of effect controls (linear, slow linear, three RGB sliders and a circle
 * pad) on top. Control listeners push values into game.processor, and the processor's load, update
 * and resize callbacks (the inner Job classes) pull values back so that only the control matching
 * the active FilterMode is visible. The constructor builds things in a fixed order: the font and
 * button style come first, then uiStage, because the pan listener and the circle pad attach to it.
 * Controls are built before the layout that places them, then the processor listeners are
 * registered, and then one sync sets the initial visibility. On a resize the image is recentred
 * and the table layout is rebuilt.
 */
package com.draretra.bonfire.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.draretra.bonfire.IntConstants;
import com.draretra.bonfire.ImageUtils;
import com.draretra.bonfire.Job;
import com.draretra.bonfire.effect.Filter.FilterMode;
import com.draretra.bonfire.page.RenderTarget;

public class MainScreen extends BaseScreen {

    /**
     * Image of the processor's base render target, shown in place of uiStage while the compare
     * button is held; stays null until the first press whose sizes match.
     */
    protected Image compareGroup;

    protected Slider linearSlider;

    protected Slider slowLinearSlider;

    protected Slider redSlider;

    protected Slider greenSlider;

    protected Slider blueSlider;

    /**
     * Control for the circle effect's centre and radius; visible only while the processor's effect
     * type is CIRCLE.
     */
    protected ZoomGroup circlePad;

    /**
     * Stays null if the CIRCLE_CONTROL_GESTURE preference was false when the control was built.
     */
    protected Dialog circleGestureDialog;

    protected Table spacerTable;
    protected Table buttonTable;
    protected Table rootTable;

    protected TextButton alignButton;

    protected TextButton compareButton;

    TextButton.TextButtonStyle buttonStyle;

    /**
     * Every size below is a base pixel value times game.scale, e.g. at scale 1.5 a button is 270
     * by 150.
     */
    final float buttonWidth;
    final float buttonHeight;

    final float smallPadding;
    final float mediumPadding;
    final float largePadding;

    /**
     * Reused buffer handed to processor.setMatrix, in the order red, green, blue.
     */
    private float[] rgbValues = new float[] {0f, 0f, 0f};

    /**
     * Size last handled by resize; starting at 0 means the first resize to any real size counts as
     * a change.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    protected com.badlogic.gdx.graphics.g2d.BitmapFont font;

    /**
     * Image that draws the processor's texture behind all controls; its preferred size is the
     * texture size, and centerStage sets its shown size.
     */
    protected Image uiStage;

    /**
     * Pan and zoom input on uiStage; resetListener is registered on it as a sample while the
     * circle pad is in use.
     */
    protected PanZoomListener inputHub;

    /**
     * Stays null if the IMAGE_GESTURE preference was false at construction.
     */
    protected Dialog imageGestureDialog;

    private HideControlsListener hideListener;

    private SyncSettingsListener syncListener;

    private BackgroundListener resizeListener;

    private ResetCircleListener resetListener;

    public MainScreen(final com.draretra.bonfire.MainScreen game) {
        super(game);
        this.buttonWidth = 180 * this.game.scale;
        this.buttonHeight = 100 * this.game.scale;
        this.smallPadding = 10 * this.game.scale;
        this.mediumPadding = 10 * this.game.scale;
        this.largePadding = 60 * this.game.scale;
		this.font = new com.badlogic.gdx.graphics.g2d.BitmapFont(Gdx.files.internal("data/font.fnt"));
        // Must run before any button or dialog is built, since they all share buttonStyle and it
        // reads this.font.
        initButtonStyle();
        uiStage = new Image(game.processor.getTexture());
        this.inputHub = new PanZoomListener(this.uiStage);
        uiStage.addListener(this.inputHub);
        if (game.preferences.getBoolean("IMAGE_GESTURE", true))
            this.imageGestureDialog = createGestureDialog(
                    Gdx.files.internal("data/texture/image_gestures.png"),
                    "IMAGE_GESTURE");
        stage.addActor(uiStage);
        // toBack keeps the image under every actor added later, such as the circle pad and the
        // root table.
        uiStage.toBack();
        buildControls();
        buildLayout();
        this.hideListener = new HideControlsListener();
        game.processor.addLoadListener(this.hideListener);
        this.syncListener = new SyncSettingsListener();
        game.processor.addUpdateListener(this.syncListener);
        this.resizeListener = new BackgroundListener();
        game.processor.addResizeListener(this.resizeListener);
        this.resetListener = new ResetCircleListener();
        this.inputHub.addSample(this.resetListener);
        // The initial sync hides or shows each control to match the effect the processor already
        // has.
        syncLinearSlider();
        syncRgbSliders();
        updateCircleControl();
        syncSlowLinearSlider();
    }

    /**
     * Builds a modal, fixed dialog that shows the gesture picture above a close button and a
     * do-not-show-again button; both buttons return true as the dialog result. The background is a
     * 4x4 grey pixmap at 0.8 alpha, stretched by the drawable, and the whole dialog is scaled by
     * game.scale and packed to its content.
     */
    private Dialog createGestureDialog(com.badlogic.gdx.files.FileHandle file, String key) {
        Texture texture = new Texture(file);
        Image textureImage = new Image(texture);
        TextButton.TextButtonStyle style = this.buttonStyle;
        TextButton closeButton;
        TextButton noShowButton;

        com.badlogic.gdx.graphics.Pixmap pixmap = new com.badlogic.gdx.graphics.Pixmap(4, 4,
                com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);
        pixmap.setColor(0.5f, 0.5f, 0.5f, 0.8f);
        pixmap.fill();
        Texture pixmapTexture = new Texture(pixmap);
        com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable background = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new TextureRegion(pixmapTexture));
        Window.WindowStyle style2 = new Window.WindowStyle();
        style2.titleFont = this.font;
        style2.background = background;
        Dialog dialog = new Dialog("", style2);
        dialog.getContentTable().pad(20f).add(textureImage).pad(20f);
        Table buttonTable = dialog.getButtonTable();
        buttonTable.pad(20f);
        buttonTable.row().pad(20f).fill();
        String text = this.game.bundle.get("ui.gesturedialog.close");
        closeButton = new TextButton(text, style);
        closeButton.pad(20f);
        dialog.button(closeButton, true);
        buttonTable.row().pad(20f).fill();
        text = this.game.bundle.get("ui.gesturedialog.noshow");
        // Besides closing the dialog, this button stores false under key, so a later check of the
        // preference skips the dialog.
        noShowButton = new NoShowButton(text, style, this.game.preferences, key);
        noShowButton.pad(20f);
        dialog.button(noShowButton, true);
        dialog.setModal(true);
        dialog.setMovable(false);
        dialog.setResizable(false);
        dialog.setScale(this.game.scale);
        dialog.pack();
        return dialog;
    }

    /**
     * Builds a horizontal slider from -0.5 to 0.5 in steps of 0.01, starting at 0. The knob image
     * is redrawn into a square of 80 times game.scale pixels (160 at scale 2) and tinted with
     * color; the track is 2 pixels wide and 10 times scale tall. The listener is optional and may
     * be null.
     */
    private Slider createSlider(Color color, ChangeListener listener) {
        Skin skin = new Skin();
        int size = (int)(80f * this.game.scale);
        com.badlogic.gdx.graphics.Pixmap pixmapImage = new com.badlogic.gdx.graphics.Pixmap(
                Gdx.files.internal("data/texture/knob.png"));
        com.badlogic.gdx.graphics.Pixmap pixmap = new com.badlogic.gdx.graphics.Pixmap(size, size,
                com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);
        pixmap.drawPixmap(pixmapImage,
                0, 0, pixmapImage.getWidth(), pixmapImage.getHeight(),
                0, 0, size, size);
        pixmapImage.dispose();
        skin.add("white", new Texture(pixmap));
        pixmap.dispose();
        // newDrawable with a tint multiplies the knob texture by color, so each slider gets its
        // own knob colour from the same image.
        com.badlogic.gdx.scenes.scene2d.utils.Drawable knob = skin.newDrawable("white", color);
        Color trackColor = new Color(IntConstants.track);
        trackColor.a = 0.5f;
        int trackSize = (int)(10f * this.game.scale);
        pixmap = new com.badlogic.gdx.graphics.Pixmap(2, trackSize,
                com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);
        pixmap.setColor(trackColor);
        pixmap.fill();
        pixmap.setColor(Color.WHITE);
        // The white line sits on the middle row of the track, e.g. trackSize 10 puts it at y 5.
        double dy = trackSize * 0.5;
        pixmap.drawLine(0, (int)dy, 2, (int)dy);
        skin.add("background", new Texture(pixmap));
        pixmap.dispose();
        com.badlogic.gdx.scenes.scene2d.utils.Drawable background = skin.getDrawable("background");
        Slider.SliderStyle style = new Slider.SliderStyle(background, knob);
        Slider slider = new Slider(
                    -0.50f, 0.50f, 0.01f, false, style);
        slider.setValue(0f);
        slider.setPosition(10f, 400f);
        if (listener != null) {
            slider.addListener(listener);
        }
        return slider;
    }

    /**
     * The three RGB sliders are always shown or hidden together, which lets syncRgbSliders check
     * only the red one.
     */
    private void setRgbSlidersVisible(boolean visible) {
        if (visible) {
            this.redSlider.setVisible(true);
            this.greenSlider.setVisible(true);
            this.blueSlider.setVisible(true);
        } else {
            this.redSlider.setVisible(false);
            this.greenSlider.setVisible(false);
            this.blueSlider.setVisible(false);
        }
    }

    /**
     * Needs at least three entries. Each setValue fires a ChangeEvent, so while the sliders are
     * visible the shared RGB listener runs once per slider.
     */
    private void setRgbSliderValues(float[] values) {
        this.redSlider.setValue(values[0]);
        this.greenSlider.setValue(values[1]);
        this.blueSlider.setValue(values[2]);
    }

    private void initButtonStyle() {
        this.buttonStyle = new TextButton.TextButtonStyle();
        // The 36 pixel nine-patch borders keep the corners unstretched when a button is sized to
        // buttonWidth by buttonHeight.
        this.buttonStyle.up = new com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable(
                new com.badlogic.gdx.graphics.g2d.NinePatch(
                new Texture(Gdx.files.internal(
                "data/texture/mainscreen_button_up.png")),
                36, 36, 36, 36));
        this.buttonStyle.down = new com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable(
                new com.badlogic.gdx.graphics.g2d.NinePatch(
                new Texture(Gdx.files.internal(
                "data/texture/mainscreen_button_down.png")),
                36, 36, 36, 36));
        this.buttonStyle.font = this.font;
        this.buttonStyle.fontColor = new Color(IntConstants.buttonText);
        // The scale is set on the shared font data, so it affects every user of this.font, the
        // dialog title font included.
        this.buttonStyle.font.getData().setScale(this.game.scale);
    }

    /**
     * The align button refits the image to the stage. The compare button shows the unprocessed
     * base target while pressed and the processed image again on release.
     */
    private void initMainButtons() {
        String text = this.game.bundle.get(
                "ui.mainscreen.buttonalign");
        this.alignButton = new TextButton(text, this.buttonStyle);
        this.alignButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                centerStage((int)stage.getWidth(),
                        (int)stage.getHeight());
            }
        });
        text = this.game.bundle.get("ui.mainscreen.buttoncompare");
        this.compareButton = new TextButton(text, this.buttonStyle);
        this.compareButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public boolean touchDown(InputEvent e,
                    float x, float y, int p, int b) {
                RenderTarget target = game.processor.getBase();
                if (target.getWidth() == uiStage.getPrefWidth() &&
                        target.getHeight() == uiStage.getPrefHeight()) {
                    compareGroup = new Image(target.getTexture());
                    // The copy takes uiStage's current bounds, so it lines up with the panned and
                    // zoomed image.
                    compareGroup.setBounds(uiStage.getX(),
                            uiStage.getY(), uiStage.getWidth(), uiStage.getHeight());
                    uiStage.setVisible(false);
                    stage.addActor(compareGroup);
                    compareGroup.toBack();
                }
                return true;
            }
            @Override
            public void touchUp(InputEvent e,
                    float x, float y, int p, int b) {
                // compareGroup can still be null if no press has matched sizes yet; uiStage is
                // made visible either way.
                if (compareGroup != null)
                    compareGroup.setVisible(false);
                uiStage.setVisible(true);
            }
        });
    }

    /**
     * A change on a visible slider is sent to setStrength at once. The equality check stops the
     * setValue in syncLinearSlider from sending the same value straight back to the processor.
     */
    private void initLinearSlider() {
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(
                    ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                if (actor.isVisible()) {
                    float result = ((Slider)actor).getValue();
                    if (result != game.processor.getEffectValue())
                        game.processor.setStrength(result);
                }
            }
        };
        this.linearSlider = createSlider(
                new Color(IntConstants.linear), changeListener);
    }

    /**
     * This slider has no change listener, so dragging changes nothing; the value is applied only
     * on touch release, between beginBusy and endBusy.
     */
    private void initSlowLinearSlider() {
        this.slowLinearSlider = createSlider(
                new Color(IntConstants.slowLinear), null);
        this.slowLinearSlider.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int p, int b) {
                // A hidden slider ignores the release completely, super.touchUp included.
                if (slowLinearSlider.isVisible()) {
                    super.touchUp(event, x, y, p, b);
                    float result = slowLinearSlider.getValue();
                    if (result != game.processor.getEffectValue()) {
                        game.beginBusy();
                        game.processor.setStrength(result);
                        game.endBusy();
                    }
                }
            }
        });
    }

    /**
     * One listener is shared by all three sliders and always sends the full three-value matrix,
     * whichever slider moved.
     */
    private void initRgbSliders() {
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void changed(
                    ChangeListener.ChangeEvent event,
                    com.badlogic.gdx.scenes.scene2d.Actor actor) {
                if (actor.isVisible()) {
                    rgbValues[0] = redSlider.getValue();
                    rgbValues[1] = greenSlider.getValue();
                    rgbValues[2] = blueSlider.getValue();
                    game.processor.setMatrix(rgbValues);
                }
            }
        };

        this.redSlider = createSlider(
                new Color(IntConstants.red),
                changeListener);
        this.greenSlider = createSlider(
                new Color(IntConstants.green),
                changeListener);
        this.blueSlider = createSlider(
                new Color(IntConstants.blue),
                changeListener);
    }

    /**
     * The texture given to the pad is fully transparent (alpha 0). The pad starts at centre 0.5,
     * 0.5 with radius 0.2, and on change it pushes its circle to the processor only when the
     * circle differs from the processor's.
     */
    private void initCircleControl() {
        com.badlogic.gdx.graphics.Pixmap pixmap = new com.badlogic.gdx.graphics.Pixmap(4, 4,
                com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);
        pixmap.setColor(0.5f, 0.5f, 0.5f, 0f);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        this.circlePad = new ZoomGroup(texture, this.uiStage);
        this.circlePad.zoomTo(0.5f, 0.5f, 0.2f);
        this.circlePad.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                if (actor.isVisible()) {
                    com.badlogic.gdx.math.Circle position = circlePad.getPosition();
                    if (!position.equals(game.processor.getCircle()))
                        game.processor.setCircle(position);
                }
            }
        });
        if (this.game.preferences.getBoolean(
                "CIRCLE_CONTROL_GESTURE", true)) {
            this.circleGestureDialog = createGestureDialog(
                    Gdx.files.internal("data/texture/circle_gestures.png"),
                    "CIRCLE_CONTROL_GESTURE");
        }
    }

    /**
     * While a CIRCLE effect is active, the pad is moved to the processor's circle when any of x, y
     * or radius differ. Only when the pad goes from hidden to shown does it register the reset
     * sample and show or hide the gesture dialog, depending on the current preference. For any
     * other effect, the pad and dialog are hidden and the sample is removed.
     */
    private void updateCircleControl() {
        if (this.game.processor.hasEffect() &&
                this.game.processor.getEffectType() == FilterMode.CIRCLE) {
            com.badlogic.gdx.math.Circle current = this.circlePad.getPosition();
            com.badlogic.gdx.math.Circle settings = this.game.processor.getCircle();
            if (!(current.x == settings.x &&
                    current.y == settings.y &&
                    current.radius == settings.radius)) {
                this.circlePad.zoomTo(settings);
            }
            if (!this.circlePad.isVisible()) {
                this.circlePad.setVisible(true);
                this.inputHub.addSample(this.resetListener);
                if (this.circleGestureDialog != null) {
                    if (this.game.preferences.getBoolean(
                            "CIRCLE_CONTROL_GESTURE", true)) {
                        this.circleGestureDialog.show(this.stage);
                        this.circleGestureDialog.setVisible(true);
                    } else {
                        this.circleGestureDialog.hide();
                        this.circleGestureDialog.setVisible(false);
                    }
                }
            }
        } else {
            this.circlePad.setVisible(false);
            if (this.circleGestureDialog != null) {
                this.circleGestureDialog.hide();
                this.circleGestureDialog.setVisible(false);
            }
            this.inputHub.removeSample(this.resetListener);
        }
    }

    @Override
    public void show() {
        super.show();
        // The image gesture dialog exists only if the preference allowed it at construction, and
        // is then shown each time the screen is shown.
        if (this.imageGestureDialog != null)
            this.imageGestureDialog.show(this.stage);
    }

    @Override
    public void render(float delta) {
        // Each frame is cleared to opaque black before the stage acts and draws; act() without an
        // argument takes its delta from Gdx.graphics.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.stage.act();
        this.stage.draw();
    }


    @Override
    public void resize(int width, int height) {
        // Recentring and rebuilding run only for a new size, so repeated resizes to the same size
        // keep the current layout.
        super.resize(width, height);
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
     * Fits the texture's preferred size into width by height with ImageUtils.fitSize, then centres
     * it. For a 800x600 area and a fitted 800x400, the offset is (400-400, 300-200) = (0, 100).
     * width/2 is integer division before it becomes a float, so an odd width such as 801 gives
     * 400. The circle pad is laid out again afterwards so it follows the moved image.
     */
    protected void centerStage(int width, int height) {
        this.uiStage.setX(0f);
        this.uiStage.setY(0f);
        com.badlogic.gdx.math.Vector2 scale = ImageUtils.fitSize(
                this.uiStage.getPrefWidth(), this.uiStage.getPrefHeight(),
                width, height);
        this.uiStage.setWidth(scale.x);
        this.uiStage.setHeight(scale.y);
        com.badlogic.gdx.math.Vector2 offset = new com.badlogic.gdx.math.Vector2(width / 2, height / 2).add(
                new com.badlogic.gdx.math.Vector2(-this.uiStage.getWidth() / 2f,
                            -this.uiStage.getHeight() / 2f));
        this.uiStage.setX(offset.x);
        this.uiStage.setY(offset.y);
        this.circlePad.layoutOnTarget();
    }

    @Override
    public void hide() {
    }

    /**
     * Each control is created and then hidden; the sync methods reveal the one that matches the
     * effect. The circle pad goes straight onto the stage rather than into the root table, so
     * later layout rebuilds leave it in place.
     */
    protected void buildControls() {
        initLinearSlider();
        this.linearSlider.setVisible(false);
        initSlowLinearSlider();
        this.slowLinearSlider.setVisible(false);
        initRgbSliders();
        setRgbSlidersVisible(false);
        initCircleControl();
        this.circlePad.setVisible(false);
        this.stage.addActor(this.circlePad);
        this.circlePad.toFront();
        initMainButtons();
    }

    /*
     * Layout of the UI
     */
    protected void buildLayout() {
        // buildLayout runs again on every size change, so the previous root table is passed to remove()
        // and dropped before a new one is built.
        if (this.rootTable != null) {
            this.rootTable.remove();
            this.rootTable = null;
        }
        // Slider widths and paddings are taken from the stage size at build time, which is why the
        // layout is rebuilt on every size change.
        float stageWidth = this.stage.getWidth();
        float stageHeight = this.stage.getHeight();
        this.rootTable = new Table();
        this.rootTable.setFillParent(true);
        this.rootTable.setDebug(false);
        this.spacerTable = new Table();
        // The first row holds an expanding empty spacer and the column of two buttons, which
        // pushes the buttons to the right edge.
        this.rootTable.add(this.spacerTable).expand().expandX();
        this.buttonTable = new Table();
        this.buttonTable.add(
                this.alignButton).width(this.buttonWidth).
                height(this.buttonHeight).padLeft(this.smallPadding).
            padRight(this.mediumPadding).padTop(this.largePadding);
        this.buttonTable.row();
        this.buttonTable.add(
                this.compareButton).width(this.buttonWidth).height(this.buttonHeight).
                padLeft(this.smallPadding).
                padRight(this.mediumPadding).
                padTop(this.largePadding);
        this.rootTable.add(this.buttonTable).expandX();
        this.rootTable.row();
        this.rootTable.add(
                this.redSlider).colspan(2).
                width(stageWidth * 0.80f).
                padBottom(stageHeight * 0.03f).
                expand();
        this.rootTable.row();
        this.rootTable.add(
                this.greenSlider).colspan(2).
                width(stageWidth * 0.80f).
                padBottom(stageHeight * 0.03f).
                expand();
        this.rootTable.row();
        // The linear, blue and slow linear sliders share one stacked cell; at most one effect type
        // is active, so at most one of them is visible there.
        Stack sliderTable = new Stack();
        sliderTable.add(this.linearSlider);
        sliderTable.add(this.blueSlider);
        sliderTable.add(this.slowLinearSlider);
        this.rootTable.add(sliderTable).colspan(2).
            width(stageWidth * 0.80f).
            padBottom(stageHeight * 0.05f).expand();
        this.stage.addActor(this.rootTable);
        // The table is brought above the circle pad, which buildControls placed in front earlier.
        this.rootTable.toFront();
    }

    /**
     * Shows the slider and copies the processor's value into it only for a LINEAR effect. The
     * setValue fires the slider's change listener, which finds the value already equal and does
     * not call setStrength.
     */
    public void syncLinearSlider() {
        if (this.game.processor.hasEffect() &&
                this.game.processor.getEffectType() == FilterMode.LINEAR) {
            if (!this.linearSlider.isVisible())
                this.linearSlider.setVisible(true);
            float current = this.linearSlider.getValue();
            float settings = this.game.processor.getEffectValue();
            if (current != settings)
                this.linearSlider.setValue(settings);
        } else {
            this.linearSlider.setVisible(false);
        }
    }

    /**
     * Same pattern as syncLinearSlider; here setValue sends nothing to the processor, because this
     * slider has no change listener.
     */
    public void syncSlowLinearSlider() {
        if (this.game.processor.hasEffect() &&
                this.game.processor.getEffectType() == FilterMode.SLOW_LINEAR) {
            if (!this.slowLinearSlider.isVisible())
                this.slowLinearSlider.setVisible(true);
            float current = this.slowLinearSlider.getValue();
            float settings = this.game.processor.getEffectValue();
            if (current != settings)
                this.slowLinearSlider.setValue(settings);
        } else {
            this.slowLinearSlider.setVisible(false);
        }
    }

    /**
     * Arrays.equals compares the three slider values with the processor's matrix values element by
     * element, and the sliders are updated only when they differ.
     */
    public void syncRgbSliders() {
        if (this.game.processor.hasEffect() &&
                this.game.processor.getEffectType() == FilterMode.RGB) {
            if (!this.redSlider.isVisible())
                setRgbSlidersVisible(true);
            float[] values = new float[] {this.redSlider.getValue(),
                    this.greenSlider.getValue(), this.blueSlider.getValue()};
            float[] settings = this.game.processor.getMatrixValues();
            if (!java.util.Arrays.equals(values, settings))
                setRgbSliderValues(settings);
        } else {
            setRgbSlidersVisible(false);
        }
    }

    /**
     * Registered on inputHub as a sample; lays the circle pad out again on uiStage's current
     * bounds.
     */
    private class ResetCircleListener implements Job {
        @Override
        public void execute() {
            circlePad.layoutOnTarget();
        }
    }

    /**
     * Runs on the processor's resize callback: points uiStage at the processor's current texture,
     * then recentres it using the window size from Gdx.graphics rather than the stage size.
     */
    private class BackgroundListener implements Job {
        @Override
        public void execute() {
            uiStage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new TextureRegion(
                    game.processor.getTexture())));
            centerStage(Gdx.graphics.getWidth(),
                    Gdx.graphics.getHeight());
        }
    }

    /**
     * Runs after each processor update and brings all four kinds of control in line with the
     * processor's current effect.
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
     * Runs when the processor loads: closes both gesture dialogs, hides every control and removes
     * the reset sample. The next update sync shows whichever control fits the new state.
     */
    private class HideControlsListener implements Job {
        @Override
        public void execute() {
            if (circleGestureDialog != null) {
                circleGestureDialog.hide();
                circleGestureDialog.setVisible(false);
            }
            if (imageGestureDialog != null) {
                imageGestureDialog.hide();
                imageGestureDialog.setVisible(false);
            }
            linearSlider.setVisible(false);
            slowLinearSlider.setVisible(false);
            setRgbSlidersVisible(false);
            circlePad.setVisible(false);
            inputHub.removeSample(resetListener);
        }
    }
}
