// Stand-in for AndEngine (GLES2): records the shader programs handed to it (never links them).
package org.andengine.opengl.shader;

import java.util.ArrayList;
import java.util.List;

public class ShaderProgramManager {
	private final List<ShaderProgram> mShaderPrograms = new ArrayList<ShaderProgram>();

	public void loadShaderProgram(final ShaderProgram pShaderProgram) { mShaderPrograms.add(pShaderProgram); }
	public List<ShaderProgram> getShaderPrograms() { return mShaderPrograms; }
}
