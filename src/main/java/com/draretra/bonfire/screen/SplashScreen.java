package com.draretra.bonfire.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.f.a.a.h;
import com.badlogic.gdx.f.a.b.g;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draretra.bonfire.GameApp;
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
	private g progressBar;
	private final float progressScale = 0.80f;
	private final String sourceImageKey = "SRC_IMAGE";
	private boolean errorShown = false;
	

	public SplashScreen(GameApp game) {
		super(game);
	}

	@Override
	public void a() {
		super.a();
		
		// Draw splash screen image
		logo = new Image(new Texture("data/texture/logo_leaf_text.png"));
		logo.a(0f, 400f);
		com.badlogic.gdx.f.a.a.b_2 delay = Actions.a(0f);
		com.badlogic.gdx.f.a.a.b_2 fadeIn = Actions.b(5f, com.badlogic.gdx.math.e.a);
		com.badlogic.gdx.f.a.a.b_2 fadeOut = Actions.a(5f, com.badlogic.gdx.math.e.a);
		com.badlogic.gdx.f.a.a.g sequence = Actions.a(new h(delay, fadeIn, fadeOut));
		logo.a(sequence);
		stage.b(logo);
		
		// Draw progress bar
		Skin skin = new Skin();
		Pixmap pixmap = new Pixmap(20, 20, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.c);
		pixmap.a();
		skin.a("white", new Texture(pixmap));
		com.badlogic.gdx.f.a.c.e highScoreDrawable = skin.a("white", 
				new Color(IntConstants.backgroundColor));
		com.badlogic.gdx.f.a.c.e diffDrawable = skin.a("white", 
				new Color(IntConstants.knobColor));
		g.a_2 sliderStyle = 
				new g.a_2(highScoreDrawable, diffDrawable);
		sliderStyle.e = diffDrawable;

		progressBar = new g(0f, 1f, 0.05f, false, sliderStyle);
		progressBar.a(10f, 400f);
		progressBar.i(1.0f);
		float progressSize = progressBar.I();
		progressSize *= progressScale;
		stage.b(progressBar);
		
		// Begin asynchronous load of source image
		PageLoader.PageParameter param = new PageLoader.PageParameter();
		// The load is capped by the maximum texture size in width and by game.maxPhotoSize in
		// height.
		param.width = ImageUtils.getMaxTextureSize();
		param.height = game.maxPhotoSize;
		param.format = game.settings.handler;
		// The Page loader is registered before the load request that uses it.
		game.stage.a(Page.class, new PageLoader(new com.badlogic.gdx.a.a.a.a_2()));
		game.stage.a(sourceImageKey, Page.class, param);
	}
	
	@Override
	public void render(float deltaTime) {
		boolean assetsLoaded = game.stage.a();
		// The bar starts at 80% and fills the remaining 20% with progress. game.stage.c() = 0.5
		// gives (0.8 + 0.2·0.5) = 0.9, times progressBar.I().
		float progressSize = progressScale + 
			((1.0f - progressScale) * game.stage.c());
		progressSize *= progressBar.I();
		
		Gdx.g.glClear(Gdx.g.GL_COLOR_BUFFER_BIT);
		
		progressBar.g(progressSize);
		stage.b();
		stage.a();
		
		// Switch screen at the end of loading
		if (assetsLoaded && progressBar.E() == progressBar.D()) 
		{
			// This runs on every frame once loading completes. A null base reports error 8 only
			// once, through errorShown, and the splash stays up.
			game.processor = (Page)game.stage.a(sourceImageKey);
			if (game.processor.getBase() == null) {
				if (!errorShown) {
					game.settings.handler.onError(8);
					errorShown = true;
				}
			}
			else {
				// All resources loaded, switch to the main screen
				game.setScreen(new MainScreen(game));
				game.guarded = true;
				game.registerCallbacks();
			}
		}
	}

	/**
	 * Uses logo and progressBar, so it must not run before a() creates them.
	 */
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		
		// Center splash screen image
		logo.b((width - logo.k()) / 2);
		// Height 800 with logo l() = 200 gives (800 − 200)/2 + 200 = 500.
		logo.c((height - logo.l()) / 2 + 200);
		
		// Center progress bar
		progressBar.c(width * progressScale, progressBar.l());
		// Width 1000 with k() = 800 gives x = 100. The bar then sits 150 below the logo.
		progressBar.b((width-progressBar.k())/2f);
		progressBar.c(logo.j() - 150);
	}


	@Override
	public void d() {
	}
}
