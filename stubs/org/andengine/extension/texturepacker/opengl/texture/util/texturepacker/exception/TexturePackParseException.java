// Stand-in for AndEngine's texture-packer extension: the pack XML could not be read.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception;

public class TexturePackParseException extends Exception {
	public TexturePackParseException(final Throwable pThrowable) {
		super(pThrowable);
	}
}
