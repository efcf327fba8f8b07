// Stand-in for AndEngine (GLES2): the game is made by onCreateResources() then onCreateScene().
package org.andengine.ui.activity;

import org.andengine.entity.scene.Scene;

public abstract class SimpleBaseGameActivity extends BaseGameActivity {
	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	@Override
	protected Scene onCreateGame() {
		onCreateResources();
		return onCreateScene();
	}
}
