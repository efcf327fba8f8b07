// Stand-in for AndEngine (GLES2): a texture page of a given size; load() only records it with the TextureManager.
package org.andengine.opengl.texture;

public class Texture {
	private final TextureManager mTextureManager;
	private final int mWidth, mHeight;

	public Texture(final TextureManager pTextureManager, final int pWidth, final int pHeight) {
		mTextureManager = pTextureManager;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }
	public boolean isLoaded() { return mTextureManager.isTextureLoaded(this); }

	public void load() {
		mTextureManager.loadTexture(this);
	}
}
