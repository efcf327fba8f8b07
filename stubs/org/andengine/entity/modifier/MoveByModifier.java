// Stand-in for AndEngine (GLES2): moves an entity by an offset, from wherever it is.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveByModifier extends EntityModifier {
	private final float mX, mY;

	public MoveByModifier(final float pDuration, final float pX, final float pY) {
		super(pDuration, null, null);
		mX = pX;
		mY = pY;
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercentage, final float pChange) {
		pItem.setPosition(pItem.getX() + mX * pChange, pItem.getY() + mY * pChange);
	}
}
