// Stand-in for AndEngine (GLES2): a rectangle of a texture.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.Texture;

/**
 * Keeps only the position and size; AndEngine's region also holds UV coordinates, rotation and
 * scale.
 */
public class TextureRegion implements ITextureRegion {
	private final Texture mTexture;
	private final float mTextureX, mTextureY;
	protected final float mWidth, mHeight;

	public TextureRegion(final Texture pTexture, final float pTextureX, final float pTextureY, final float pWidth, final float pHeight) {
		mTexture = pTexture;
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public Texture getTexture() { return mTexture; }
	public float getTextureX() { return mTextureX; }
	public float getTextureY() { return mTextureY; }
	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
}
