// Stand-in for AndEngine (GLES2): vertex attribute layout (type only).
package org.andengine.opengl.vbo.attribute;

public class VertexBufferObjectAttributes {
}
