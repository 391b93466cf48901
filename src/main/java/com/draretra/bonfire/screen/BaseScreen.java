/*
 * Base for screens that draw through a scene2d Stage. The constructor creates the stage and makes
 * it the input processor. show builds a camera and a FitViewport sized to the window, and resize
 * rebuilds both for the new size and hands the viewport to the stage. render and hide, which
 * Screen requires, are left to subclasses.
 */
package com.draretra.bonfire.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.draretra.bonfire.MainScreen;

abstract public class BaseScreen implements Screen {
	protected MainScreen game;
	protected Stage stage;
	protected Viewport viewport;
	protected OrthographicCamera camera;

	public BaseScreen(MainScreen game) {
		this.game = game;
		stage = new Stage();
		
		// Register input handlers with stage
		Gdx.input.setInputProcessor(this.stage);
	}
	
	@Override
	public void show() {
		camera = new OrthographicCamera();
		// This viewport is not attached to the stage. Only resize does that.
		viewport = new com.badlogic.gdx.utils.viewport.FitViewport(
				Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), camera);
	}
	
	@Override
	public void resize(int width, int height) {
		// Each resize discards the previous camera and viewport and creates new ones.
		camera = new OrthographicCamera();
		viewport = new com.badlogic.gdx.utils.viewport.FitViewport(
				Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), camera);
		camera.setToOrtho(false, width, height);
		// The viewport is updated to the new size before the stage starts using it.
		viewport.update(width, height);
		stage.setViewport(viewport);
	}
	
	@Override
	public void pause() {
	}
	
	@Override
	public void resume() {
	}
	
	@Override
	public void dispose() {
		// Only the stage is disposed here.
		stage.dispose();
	}
}
