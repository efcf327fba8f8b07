// Stand-in for AndEngine (GLES2): the engine, without a renderer.
// While running it ticks every 33 ms on the main looper: queued update-thread runnables, update handlers, then the scene
// tree. It also turns view touches into scene touches.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.shader.ShaderProgramManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {
	public static final long TICK_MILLISECONDS = 33;
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final ShaderProgramManager mShaderProgramManager = new ShaderProgramManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final SoundManager mSoundManager;
	private final List<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Scene mScene;
	private boolean mRunning;
	private long mLastTickMillis;

	/**
	 * Ticks come from the main looper every 33 ms, each carrying the real time elapsed since the
	 * previous tick, unlike AndEngine, which runs updates on its own update thread.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			onUpdate((now - mLastTickMillis) / 1000f);
			mLastTickMillis = now;
			if (mRunning) {
				mHandler.removeCallbacks(this);
				mHandler.postDelayed(this, TICK_MILLISECONDS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mCamera = pEngineOptions.getCamera();
		mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager() : null;
	}

	public Camera getCamera() { return mCamera; }
	public Scene getScene() { return mScene; }
	public void setScene(final Scene pScene) { mScene = pScene; }
	public boolean isRunning() { return mRunning; }
	public TextureManager getTextureManager() { return mTextureManager; }
	public FontManager getFontManager() { return mFontManager; }
	public ShaderProgramManager getShaderProgramManager() { return mShaderProgramManager; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }

	public SoundManager getSoundManager() {
		if (mSoundManager == null) {
			throw new IllegalStateException("To enable the SoundManager, check EngineOptions.getAudioOptions().setNeedsSound(true)!");
		}
		return mSoundManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }

	/** Queued runnables run at the start of the next tick. */
	public void runOnUpdateThread(final Runnable pRunnable) { mUpdateThreadRunnables.add(pRunnable); }

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTickMillis = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, TICK_MILLISECONDS);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public void onUpdate(final float pSecondsElapsed) {
		final Runnable[] runnables = mUpdateThreadRunnables.toArray(new Runnable[0]);
		mUpdateThreadRunnables.clear();
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		for (final IUpdateHandler handler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
			handler.onUpdate(pSecondsElapsed);
		}
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
	}

	/** View pixels become scene units through the camera: camera size over surface size. */
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		// Touches reach the scene at once on the calling thread, unlike AndEngine, which hands
		// them to its touch controller.
		if (mScene == null) {
			return false;
		}
		final float x = mCamera.getXMin() + pMotionEvent.getX() * mCamera.getWidth() / mCamera.getSurfaceWidth();
		final float y = mCamera.getYMin() + pMotionEvent.getY() * mCamera.getHeight() / mCamera.getSurfaceHeight();
		return mScene.onSceneTouchEvent(new TouchEvent(x, y, pMotionEvent.getActionMasked(), pMotionEvent));
	}
}
