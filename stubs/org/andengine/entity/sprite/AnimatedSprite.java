// Stand-in for AndEngine (GLES2): a tiled sprite stepping through its tiles by frame durations, looping forever.
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {
	private static final int LOOP_CONTINUOUS = -1;
	private long[] mFrameDurations;
	private IAnimationListener mListener;
	private float mElapsedMillis;
	private boolean mStarted;

	public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public void animate(final long pFrameDurationEach) {
		animate(pFrameDurationEach, null);
	}

	public void animate(final long pFrameDurationEach, final IAnimationListener pListener) {
		final long[] durations = new long[getTileCount()];
		Arrays.fill(durations, pFrameDurationEach);
		start(durations, pListener);
	}

	public void animate(final long[] pFrameDurations) {
		if (pFrameDurations.length != getTileCount()) {
			throw new IllegalArgumentException("pFrameDurations length (" + pFrameDurations.length + ") must equal the tile count (" + getTileCount() + ")");
		}
		start(pFrameDurations.clone(), null);
	}

	private void start(final long[] pFrameDurations, final IAnimationListener pListener) {
		mFrameDurations = pFrameDurations;
		mListener = pListener;
		mElapsedMillis = 0;
		mStarted = false;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (mFrameDurations == null) {
			return;
		}
		final IAnimationListener listener = mListener;
		if (!mStarted) {
			mStarted = true;
			setCurrentTileIndex(0);
			if (listener != null) listener.onAnimationStarted(this, LOOP_CONTINUOUS);
		}
		long total = 0;
		for (final long d : mFrameDurations) total += d;
		mElapsedMillis += pSecondsElapsed * 1000;
		while (total > 0 && mElapsedMillis >= total) {
			mElapsedMillis -= total;
			if (listener != null) listener.onAnimationLoopFinished(this, LOOP_CONTINUOUS, LOOP_CONTINUOUS);
		}
		int frame = 0;
		for (float t = mElapsedMillis; frame < mFrameDurations.length - 1 && t >= mFrameDurations[frame]; frame++) {
			t -= mFrameDurations[frame];
		}
		final int old = getCurrentTileIndex();
		if (frame != old) {
			setCurrentTileIndex(frame);
			if (listener != null) listener.onAnimationFrameChanged(this, old, frame);
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);
		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);
		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);
		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
