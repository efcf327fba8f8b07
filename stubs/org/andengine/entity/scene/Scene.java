// Stand-in for AndEngine (GLES2): the root entity; it hands each touch to the touch areas under it, last registered first.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final List<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private Background mBackground;
	private boolean mBindOnActionDown, mBindOnActionMove;
	private ITouchArea mBoundTouchArea;

	public void registerTouchArea(final ITouchArea pTouchArea) { mTouchAreas.add(pTouchArea); }
	public boolean unregisterTouchArea(final ITouchArea pTouchArea) { return mTouchAreas.remove(pTouchArea); }
	public Background getBackground() { return mBackground; }
	public void setBackground(final Background pBackground) { mBackground = pBackground; }
	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) { mBindOnActionDown = pEnabled; }
	public void setTouchAreaBindingOnActionMoveEnabled(final boolean pEnabled) { mBindOnActionMove = pEnabled; }

	/** A touch area that handled a DOWN (or MOVE) while binding is on gets the later events first, until UP or CANCEL. */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int action = pSceneTouchEvent.getAction();
		final ITouchArea bound = mBoundTouchArea;
		if (bound != null && action != TouchEvent.ACTION_DOWN) {
			if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
				mBoundTouchArea = null;
			}
			if (touch(bound, pSceneTouchEvent)) {
				return true;
			}
		}
		final ITouchArea[] areas = mTouchAreas.toArray(new ITouchArea[0]);
		for (int i = areas.length - 1; i >= 0; i--) {
			if (areas[i].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && touch(areas[i], pSceneTouchEvent)) {
				if ((action == TouchEvent.ACTION_DOWN && mBindOnActionDown) || (action == TouchEvent.ACTION_MOVE && mBindOnActionMove)) {
					mBoundTouchArea = areas[i];
				}
				return true;
			}
		}
		return false;
	}

	private static boolean touch(final ITouchArea pTouchArea, final TouchEvent pSceneTouchEvent) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
	}
}
