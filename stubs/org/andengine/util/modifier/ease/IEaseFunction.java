// Stand-in for AndEngine (GLES2): maps elapsed/duration to a progress fraction.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	float getPercentage(float pSecondsElapsed, float pDuration);
}
