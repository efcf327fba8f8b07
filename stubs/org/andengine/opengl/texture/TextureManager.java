// Stand-in for AndEngine (GLES2): records the loaded textures (no GL).
package org.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

public class TextureManager {
	private final Set<Texture> mTexturesLoaded = new HashSet<Texture>();

	public boolean loadTexture(final Texture pTexture) { return mTexturesLoaded.add(pTexture); }
	public boolean isTextureLoaded(final Texture pTexture) { return mTexturesLoaded.contains(pTexture); }
}
