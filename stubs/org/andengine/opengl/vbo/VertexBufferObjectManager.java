// Stand-in for AndEngine (GLES2): vertex buffers are not needed without a renderer; this is only passed around.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
