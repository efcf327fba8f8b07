// Stand-in for AndEngine (GLES2): a region split into columns x rows tiles; width and height are a tile's.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.Texture;

public class TiledTextureRegion extends TextureRegion implements ITiledTextureRegion {
	private final int mTileColumns, mTileRows;

	public TiledTextureRegion(final Texture pTexture, final float pTextureX, final float pTextureY, final float pWidth, final float pHeight,
			final int pTileColumns, final int pTileRows) {
		super(pTexture, pTextureX, pTextureY, pWidth, pHeight);
		mTileColumns = pTileColumns;
		mTileRows = pTileRows;
	}

	public int getTileCount() { return mTileColumns * mTileRows; }
	@Override public float getWidth() { return mWidth / mTileColumns; }
	@Override public float getHeight() { return mHeight / mTileRows; }
}
