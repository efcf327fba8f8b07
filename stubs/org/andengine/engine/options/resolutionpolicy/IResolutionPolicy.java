// Stand-in for AndEngine (GLES2): how the surface is sized (nothing is sized here).
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
