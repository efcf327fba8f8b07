// Stand-in for AndEngine (GLES2): a sound that plays nothing; play() is counted.
package org.andengine.audio.sound;

public class Sound {
	private final String mAssetPath;
	private int mPlayCount;

	public Sound(final String pAssetPath) {
		mAssetPath = pAssetPath;
	}

	public String getAssetPath() { return mAssetPath; }
	public int getPlayCount() { return mPlayCount; }

	public void play() {
		mPlayCount++;
	}
}
