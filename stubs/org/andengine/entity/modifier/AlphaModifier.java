// Stand-in for AndEngine (GLES2): fades an entity's alpha.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends EntityModifier {
	private final float mFrom, mTo;

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		this(pDuration, pFromAlpha, pToAlpha, null);
	}

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEntityModifierListener pListener) {
		super(pDuration, pListener, null);
		mFrom = pFromAlpha;
		mTo = pToAlpha;
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercentage, final float pChange) {
		pItem.setAlpha(lerp(mFrom, mTo, pPercentage));
	}
}
