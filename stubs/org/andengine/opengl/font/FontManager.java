// Stand-in for AndEngine (GLES2): records the loaded fonts.
package org.andengine.opengl.font;

import java.util.ArrayList;
import java.util.List;

public class FontManager {
	private final List<Font> mFontsManaged = new ArrayList<Font>();

	public void loadFont(final Font pFont) { mFontsManaged.add(pFont); }
	public List<Font> getFonts() { return mFontsManaged; }
}
