// Stand-in for AndEngine (GLES2): fades an entity's colour (the colours' values are taken when it is made).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.ease.IEaseFunction;

public class ColorModifier extends EntityModifier {
	private final float mFromRed, mFromGreen, mFromBlue, mToRed, mToGreen, mToBlue;

	public ColorModifier(final float pDuration, final Color pFromColor, final Color pToColor, final IEaseFunction pEaseFunction) {
		super(pDuration, null, pEaseFunction);
		mFromRed = pFromColor.getRed();
		mFromGreen = pFromColor.getGreen();
		mFromBlue = pFromColor.getBlue();
		mToRed = pToColor.getRed();
		mToGreen = pToColor.getGreen();
		mToBlue = pToColor.getBlue();
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercentage, final float pChange) {
		pItem.setColor(lerp(mFromRed, mToRed, pPercentage), lerp(mFromGreen, mToGreen, pPercentage), lerp(mFromBlue, mToBlue, pPercentage));
	}
}
