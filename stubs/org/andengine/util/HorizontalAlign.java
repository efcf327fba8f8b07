// Stand-in for AndEngine (GLES2): text alignment.
package org.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
