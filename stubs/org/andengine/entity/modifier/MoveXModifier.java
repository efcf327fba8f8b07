// Stand-in for AndEngine (GLES2): moves an entity's x.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveXModifier extends EntityModifier {
	private final float mFrom, mTo;

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX, final IEntityModifierListener pListener) {
		super(pDuration, pListener, null);
		mFrom = pFromX;
		mTo = pToX;
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercentage, final float pChange) {
		pItem.setX(lerp(mFrom, mTo, pPercentage));
	}
}
