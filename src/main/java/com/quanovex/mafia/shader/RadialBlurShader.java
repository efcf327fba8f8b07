/*
 * Builds one shared AndEngine shader program that blurs a texture along a single diagonal by
 * summing nine weighted samples, stepped equally in x and y, around each fragment. The vertex
 * stage only transforms the position by the model-view-projection matrix and forwards the texture
 * coordinates. link pins attribute locations, links, then caches uniform locations in static
 * fields. bind uses those locations to upload the current matrix and point the sampler at texture
 * unit 0. bind switches vertex attribute array 1 off and unbind switches it back on, so the two
 * calls must come in pairs.
 */
package com.quanovex.mafia.shader;

import android.opengl.GLES20;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.exception.ShaderProgramException;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class RadialBlurShader extends ShaderProgram {

	// ===========================================================
	// Constants
	// ===========================================================
	public static final String VERTEX_SHADER =
			"uniform mat4 u_modelViewProjectionMatrix;\n" +
			"attribute vec4 a_position;\n" +
		    "attribute vec2 a_textureCoordinates;\n" +
		    "varying vec2 v_textureCoordinates;\n" +
		    "void main() {\n" +
		    "    v_textureCoordinates = a_textureCoordinates;\n" + 
		    "    gl_Position = u_modelViewProjectionMatrix * a_position;\n" + 
			"}";

	// Screen size the blur step is derived from; declared before FRAGMENT_SHADER, which reads it
	private static int WIDTH = 640;
	private static int HEIGHT = 1136;

	/**
	 * The step sizes are written into the source as text when the class initialises. WIDTH 640
	 * gives 2.0 / 639.0, about 0.00313 of the texture per step, so the outermost samples sit about
	 * 0.0125 away. Changing WIDTH or HEIGHT later leaves this string as it was built. The nine
	 * weights total 0.98.
	 */
	public static final String FRAGMENT_SHADER =
			"precision lowp float;\n" +
			"uniform sampler2D u_texture_0;\n" +			
			"varying mediump vec2 v_textureCoordinates;\n" + 
			"const float BLUR_SIZE_WIDTH = 2.0 / " + (WIDTH-1) + ".0;\n" +
			"const float BLUR_SIZE_HEIGHT = 2.0 / " +(HEIGHT-1) +".0;\n" +			
	
			"void main()\t\n" +
			"{\t\t\t\t\n" +
			"\t   vec4 sum = vec4(0.0);\t\n" +

			"\t   sum += texture2D(u_texture_0, vec2(v_textureCoordinates.x - 4.0*BLUR_SIZE_WIDTH, v_textureCoordinates.y - 4.0*BLUR_SIZE_HEIGHT)) * 0.05; \n" +
			"    sum += texture2D(u_texture_0, vec2(v_textureCoordinates.x - 3.0*BLUR_SIZE_WIDTH, v_textureCoordinates.y - 3.0*BLUR_SIZE_HEIGHT)) * 0.09; \n" +
			"\t   sum += texture2D(u_texture_0, vec2(v_textureCoordinates.x - 2.0*BLUR_SIZE_WIDTH, v_textureCoordinates.y - 2.0*BLUR_SIZE_HEIGHT)) * 0.12; \n" +
			"\t   sum += texture2D(u_texture_0, vec2(v_textureCoordinates.x - BLUR_SIZE_WIDTH, v_textureCoordinates.y - BLUR_SIZE_HEIGHT)) * 0.15; \n" +
			"\t   sum += texture2D(u_texture_0, vec2(v_textureCoordinates.x, v_textureCoordinates.y)) * 0.16; \n" +
			"\t   sum += texture2D(u_texture_0, vec2(v_textureCoordinates.x + BLUR_SIZE_WIDTH, v_textureCoordinates.y + BLUR_SIZE_HEIGHT)) * 0.15; \n" +
			"\t   sum += texture2D(u_texture_0, vec2(v_textureCoordinates.x + 2.0*BLUR_SIZE_WIDTH, v_textureCoordinates.y + 2.0*BLUR_SIZE_HEIGHT)) * 0.12;\t\n" +
			"\t   sum += texture2D(u_texture_0, vec2(v_textureCoordinates.x + 3.0*BLUR_SIZE_WIDTH, v_textureCoordinates.y + 3.0*BLUR_SIZE_HEIGHT)) * 0.09;\t\n" +
			"\t   sum += texture2D(u_texture_0, vec2(v_textureCoordinates.x + 4.0*BLUR_SIZE_WIDTH, v_textureCoordinates.y + 4.0*BLUR_SIZE_HEIGHT)) * 0.05;\t\n" +
			"\t   gl_FragColor = sum;\t\n" +			
			"}\t\t\t\t\t\t\n";
			
	// ===========================================================
	// Fields
	// ===========================================================
	private static RadialBlurShader mInstance;
	/**
	 * These stay -1 until link runs, and OpenGL ES ignores glUniform calls made with location -1,
	 * so a bind before linking uploads nothing.
	 */
	private static int mUniformModelViewPositionMatrixLocation = -1;
	private static int mUniformTexture0Location = -1;

	public static int mUniformRadialBlurCenterLocation = -1;
		    
	// ===========================================================
	// Constructors
	// ===========================================================

	private RadialBlurShader() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}

	/**
	 * Creates the program object on the first call and returns that same object afterwards, so
	 * every user shares one set of cached uniform locations.
	 */
	public static RadialBlurShader getInstance() {
		if (mInstance == null) {
			mInstance = new RadialBlurShader();
		}
		return mInstance;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes)
			throws ShaderProgramException {
		// The program declares no attribute at index 1, so that array is switched off while it is
		// bound; unbind re-enables it for the next program.
		GLES20.glDisableVertexAttribArray(1); // TODO Needed?
		super.bind(pGLState, pVertexBufferObjectAttributes);

		// This runs after super.bind because glUniform writes to the program currently in use. The
		// matrix is read from the GLState on each bind, so it follows the current transform.
		GLES20.glUniformMatrix4fv(mUniformModelViewPositionMatrixLocation, 1, false, pGLState.getModelViewProjectionGLMatrix(), 0);
		// Point the fragment shader's sampler at texture unit 0
		GLES20.glUniform1i(mUniformTexture0Location, 0);
	}

	@Override
	public void unbind(final GLState pGLState) throws ShaderProgramException {
		GLES20.glEnableVertexAttribArray(1);
		super.unbind(pGLState);
	}

	/**
	 * Names bound to indexes 0 and 3 only take effect on the link that follows, so these calls
	 * must come before super.link.
	 */
	@Override
	protected void link(final GLState pGLState) throws ShaderProgramLinkException {
		
		// Attribute locations must be bound before linking
		GLES20.glBindAttribLocation(this.mProgramID, 0, "a_position");
		GLES20.glBindAttribLocation(this.mProgramID, 3, "a_textureCoordinates");
		
		super.link(pGLState);

		// Uniform locations exist only after a successful link; they are kept in static fields
		// shared through the single instance.
		RadialBlurShader.mUniformModelViewPositionMatrixLocation 
			= this.getUniformLocation("u_modelViewProjectionMatrix");		
		RadialBlurShader.mUniformTexture0Location 
			= this.getUniformLocation("u_texture_0");
	}

}
