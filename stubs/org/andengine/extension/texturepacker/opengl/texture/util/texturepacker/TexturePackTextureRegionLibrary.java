// Stand-in for AndEngine's texture-packer extension: a pack's regions by id; get(id, cols, rows) splits one into tiles.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.util.HashMap;
import java.util.Map;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class TexturePackTextureRegionLibrary {
	private final Map<Integer, TextureRegion> mRegions = new HashMap<Integer, TextureRegion>();

	public void put(final int pID, final TextureRegion pTextureRegion) {
		mRegions.put(pID, pTextureRegion);
	}

	public TextureRegion get(final int pID) {
		return mRegions.get(pID);
	}

	public ITiledTextureRegion get(final int pID, final int pTileColumns, final int pTileRows) {
		final TextureRegion r = mRegions.get(pID);
		return new TiledTextureRegion(r.getTexture(), r.getTextureX(), r.getTextureY(), r.getWidth(), r.getHeight(), pTileColumns, pTileRows);
	}
}
