// Stand-in for AndEngine (GLES2): an update handler that logs nothing.
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

public class FPSLogger implements IUpdateHandler {
	public void onUpdate(final float pSecondsElapsed) {
	}

	public void reset() {
	}
}
