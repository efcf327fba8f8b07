// Stand-in for AndEngine (GLES2): GL state; only the model-view-projection matrix (identity) exists.
package org.andengine.opengl.util;

public class GLState {
	private final float[] mModelViewProjectionGLMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

	public float[] getModelViewProjectionGLMatrix() { return mModelViewProjectionGLMatrix; }
}
