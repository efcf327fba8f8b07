// Stand-in for AndEngine (GLES2): moves an entity's y.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveYModifier extends EntityModifier {
	private final float mFrom, mTo;

	public MoveYModifier(final float pDuration, final float pFromY, final float pToY) {
		this(pDuration, pFromY, pToY, null);
	}

	public MoveYModifier(final float pDuration, final float pFromY, final float pToY, final IEntityModifierListener pListener) {
		super(pDuration, pListener, null);
		mFrom = pFromY;
		mTo = pToY;
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercentage, final float pChange) {
		pItem.setY(lerp(mFrom, mTo, pPercentage));
	}
}
