package com.draretra.bonfire.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draretra.bonfire.ImageUtils;
import com.draretra.bonfire.IntConstants;
import com.draretra.bonfire.page.Page;
import com.draretra.bonfire.page.PageLoader;

/**
 * Shows the logo and a progress bar while the source image loads asynchronously under SRC_IMAGE,
 * then switches to MainScreen.
 */
public class SplashScreen extends BaseScreen {
	private Image logo;
	private Texture logoTexture;
	private Skin skin;
	private ProgressBar progressBar;
	private final float progressScale = 0.80f;
	private final String sourceImageKey = "SRC_IMAGE";
	private boolean errorShown = false;
	

	public SplashScreen(com.draretra.bonfire.MainScreen game) {
		super(game);
	}

	@Override
	public void show() {
		super.show();
		
		// Draw splash screen image
		logoTexture = new Texture("data/texture/logo_leaf_text.png");
		logo = new Image(logoTexture);
		logo.setPosition(0f, 400f);
		com.badlogic.gdx.scenes.scene2d.actions.AlphaAction transparent = Actions.alpha(0f);
		com.badlogic.gdx.scenes.scene2d.actions.AlphaAction fadeIn = Actions.fadeIn(5f, com.badlogic.gdx.math.Interpolation.linear);
		com.badlogic.gdx.scenes.scene2d.actions.AlphaAction fadeOut = Actions.fadeOut(5f, com.badlogic.gdx.math.Interpolation.linear);
		com.badlogic.gdx.scenes.scene2d.actions.RepeatAction sequence = Actions.forever(new SequenceAction(transparent, fadeIn, fadeOut));
		logo.addAction(sequence);
		stage.addActor(logo);
		
		// Draw progress bar
		skin = new Skin();
		Pixmap pixmap = new Pixmap(20, 20, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		skin.add("white", new Texture(pixmap));
		pixmap.dispose();
		com.badlogic.gdx.scenes.scene2d.utils.Drawable backgroundDrawable = skin.newDrawable("white", 
				new Color(IntConstants.backgroundColor));
		com.badlogic.gdx.scenes.scene2d.utils.Drawable knobDrawable = skin.newDrawable("white", 
				new Color(IntConstants.knobColor));
		ProgressBar.ProgressBarStyle sliderStyle = 
				new ProgressBar.ProgressBarStyle(backgroundDrawable, knobDrawable);
		sliderStyle.knobBefore = knobDrawable;

		progressBar = new ProgressBar(0f, 1f, 0.05f, false, sliderStyle);
		progressBar.setPosition(10f, 400f);
		progressBar.setAnimateDuration(1.0f);
		stage.addActor(progressBar);
		
		// Begin asynchronous load of source image
		PageLoader.PageParameter param = new PageLoader.PageParameter();
		// The load is capped by the maximum texture size in width and by game.maxPhotoSize in
		// height.
		param.width = ImageUtils.getMaxTextureSize();
		param.height = game.maxPhotoSize;
		param.callback = game.settings.listener;
		// The Page loader is registered before the load request that uses it.
		game.assetManager.setLoader(Page.class, new PageLoader(new com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver()));
		game.assetManager.load(sourceImageKey, Page.class, param);
	}
	
	@Override
	public void render(float deltaTime) {
		boolean assetsLoaded = game.assetManager.update();
		// The bar starts at 80% and fills the remaining 20% with progress. game.assetManager.getProgress() = 0.5
		// gives (0.8 + 0.2·0.5) = 0.9, times progressBar.getMaxValue().
		float progressSize = progressScale + 
			((1.0f - progressScale) * game.assetManager.getProgress());
		progressSize *= progressBar.getMaxValue();
		
		Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
		
		progressBar.setValue(progressSize);
		stage.act();
		stage.draw();
		
		// Switch screen at the end of loading
		if (assetsLoaded && progressBar.getVisualValue() == progressBar.getValue()) 
		{
			// This runs on every frame once loading completes. A null base reports error 8 only
			// once, through errorShown, and the splash stays up.
			game.processor = game.assetManager.get(sourceImageKey);
			if (game.processor.getBase() == null) {
				if (!errorShown) {
					game.settings.listener.setState(8);
					errorShown = true;
				}
			}
			else {
				// All resources loaded, switch to the main screen
				game.setScreen(new MainScreen(game));
				game.ready = true;
				game.registerCallbacks();
			}
		}
	}

	/**
	 * Uses logo and progressBar, so it must not run before show() creates them.
	 */
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		
		// Center splash screen image
		logo.setX((width - logo.getWidth()) / 2);
		// Height 800 with logo getHeight() = 200 gives (800 − 200)/2 + 200 = 500.
		logo.setY((height - logo.getHeight()) / 2 + 200);
		
		// Center progress bar
		progressBar.setSize(width * progressScale, progressBar.getHeight());
		// Width 1000 with getWidth() = 800 gives x = 100. The bar then sits 150 below the logo.
		progressBar.setX((width-progressBar.getWidth())/2f);
		progressBar.setY(logo.getY() - 150);
	}


	@Override
	public void hide() {
		// show() makes these again. The skin disposes the texture it holds.
		skin.dispose();
		logoTexture.dispose();
	}
}
