// Stand-in for AndEngine (GLES2): the engine's options; only the camera, the full-screen flag and the sound switch are used.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class EngineOptions {
	private final boolean mFullscreen;
	private final Camera mCamera;
	private final TouchOptions mTouchOptions = new TouchOptions();
	private final AudioOptions mAudioOptions = new AudioOptions();

	/**
	 * The orientation and resolution policy are dropped, unlike AndEngine, which keeps them for
	 * the activity and the surface size.
	 */
	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation,
			final IResolutionPolicy pResolutionPolicy, final Camera pCamera) {
		mFullscreen = pFullscreen;
		mCamera = pCamera;
	}

	public boolean isFullscreen() { return mFullscreen; }
	public Camera getCamera() { return mCamera; }
	public TouchOptions getTouchOptions() { return mTouchOptions; }
	public AudioOptions getAudioOptions() { return mAudioOptions; }

	public static class TouchOptions {
		private long mTouchEventIntervalMilliseconds;

		public TouchOptions setTouchEventIntervalMilliseconds(final long pMilliseconds) {
			mTouchEventIntervalMilliseconds = pMilliseconds;
			return this;
		}
	}

	public static class AudioOptions {
		private boolean mNeedsSound;

		public boolean needsSound() { return mNeedsSound; }

		public AudioOptions setNeedsSound(final boolean pNeedsSound) {
			mNeedsSound = pNeedsSound;
			return this;
		}
	}
}
