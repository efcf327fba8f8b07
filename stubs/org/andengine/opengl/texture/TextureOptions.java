// Stand-in for AndEngine (GLES2): texture filtering options (nothing to filter here).
package org.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions DEFAULT = new TextureOptions();
}
