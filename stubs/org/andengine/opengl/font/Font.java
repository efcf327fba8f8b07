// Stand-in for AndEngine (GLES2): a font of a typeface and size; with no glyphs, text is measured at half the size per character.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.Texture;

public class Font {
	private final FontManager mFontManager;
	private final Texture mTexture;
	private final Typeface mTypeface;
	private final float mSize;
	private final int mColor;

	public Font(final FontManager pFontManager, final Texture pTexture, final Typeface pTypeface, final float pSize, final int pColor) {
		mFontManager = pFontManager;
		mTexture = pTexture;
		mTypeface = pTypeface;
		mSize = pSize;
		mColor = pColor;
	}

	public float measureText(final CharSequence pText) { return pText.length() * mSize / 2; }
	public float getLineHeight() { return mSize; }

	public void load() {
		mTexture.load();
		mFontManager.loadFont(this);
	}
}
