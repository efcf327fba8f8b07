// Stand-in for AndEngine (GLES2): a support FragmentActivity running the engine without a renderer.
// onCreate makes the Engine and, for a full-screen one, drops the title and the status bar as the engine does;
// the first onResume creates the game (resources, scene, a touch-forwarding content view);
// each resume then posts onResumeGame, which starts the ticks.
package org.andengine.ui.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.shader.ShaderProgramManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class BaseGameActivity extends FragmentActivity {
	protected Engine mEngine;
	private boolean mGameCreated, mGamePaused = true, mActivityResumed;
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private final Runnable mResumeGame = new Runnable() {
		@Override
		public void run() {
			if (mActivityResumed && mGamePaused) {
				onResumeGame();
			}
		}
	};

	public abstract EngineOptions onCreateEngineOptions();

	/** Loads the resources and returns the scene. */
	protected abstract Scene onCreateGame();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		final EngineOptions engineOptions = onCreateEngineOptions();
		mEngine = new Engine(engineOptions);
		if (engineOptions.isFullscreen()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		final Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		mEngine.getCamera().setSurfaceSize(size.x, size.y);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityResumed = true;
		if (!mGameCreated) {
			mGameCreated = true;
			final View view = new View(this);
			view.setOnTouchListener((v, event) -> {
				mEngine.onTouchEvent(event);
				return true;
			});
			setContentView(view);
			mEngine.setScene(onCreateGame());
		}
		mUiHandler.post(mResumeGame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActivityResumed = false;
		if (!mGamePaused) {
			onPauseGame();
		}
	}

	public synchronized void onResumeGame() {
		mGamePaused = false;
		mEngine.start();
	}

	public synchronized void onPauseGame() {
		mGamePaused = true;
		mEngine.stop();
	}

	public Engine getEngine() { return mEngine; }
	public TextureManager getTextureManager() { return mEngine.getTextureManager(); }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mEngine.getVertexBufferObjectManager(); }
	public FontManager getFontManager() { return mEngine.getFontManager(); }
	public ShaderProgramManager getShaderProgramManager() { return mEngine.getShaderProgramManager(); }
	public SoundManager getSoundManager() { return mEngine.getSoundManager(); }

	public void runOnUpdateThread(final Runnable pRunnable) {
		runOnUpdateThread(pRunnable, true);
	}

	/** Queued for the next engine tick (ticks run only while the game is resumed). */
	public void runOnUpdateThread(final Runnable pRunnable, final boolean pOnlyWhenEngineRunning) {
		mEngine.runOnUpdateThread(pRunnable);
	}
}
