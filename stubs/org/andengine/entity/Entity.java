// Stand-in for AndEngine (GLES2): an entity keeps its transform, colour, z-index, children, modifiers and update handlers; no drawing.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
	private float mX, mY, mRotation, mRotationCenterX, mRotationCenterY, mScaleCenterX, mScaleCenterY;
	private float mScaleX = 1, mScaleY = 1;
	private int mZIndex;
	private boolean mVisible = true;
	private IEntity mParent;
	private final Color mColor = new Color(1, 1, 1, 1);
	private final List<IEntity> mChildren = new ArrayList<IEntity>();
	private final List<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

	public Entity() {
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getX() { return mX; }
	public float getY() { return mY; }
	public void setX(final float pX) { mX = pX; }
	public void setY(final float pY) { mY = pY; }
	public void setPosition(final float pX, final float pY) { mX = pX; mY = pY; }

	public float getScaleX() { return mScaleX; }
	public float getScaleY() { return mScaleY; }
	public void setScale(final float pScale) { setScale(pScale, pScale); }
	public void setScale(final float pScaleX, final float pScaleY) { mScaleX = pScaleX; mScaleY = pScaleY; }
	public void setScaleY(final float pScaleY) { mScaleY = pScaleY; }
	public float getScaleCenterX() { return mScaleCenterX; }
	public float getScaleCenterY() { return mScaleCenterY; }
	public void setScaleCenter(final float pX, final float pY) { mScaleCenterX = pX; mScaleCenterY = pY; }

	public float getRotation() { return mRotation; }
	public void setRotation(final float pRotation) { mRotation = pRotation; }
	public void setRotationCenter(final float pX, final float pY) { mRotationCenterX = pX; mRotationCenterY = pY; }

	public Color getColor() { return mColor; }
	public void setColor(final Color pColor) { mColor.set(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha()); }
	public void setColor(final float pRed, final float pGreen, final float pBlue) { mColor.set(pRed, pGreen, pBlue, mColor.getAlpha()); }
	public float getAlpha() { return mColor.getAlpha(); }
	public void setAlpha(final float pAlpha) { mColor.set(mColor.getRed(), mColor.getGreen(), mColor.getBlue(), pAlpha); }

	public boolean isVisible() { return mVisible; }
	public void setVisible(final boolean pVisible) { mVisible = pVisible; }
	public int getZIndex() { return mZIndex; }
	public void setZIndex(final int pZIndex) { mZIndex = pZIndex; }

	public IEntity getParent() { return mParent; }
	public void setParent(final IEntity pParent) { mParent = pParent; }
	public int getChildCount() { return mChildren.size(); }
	public IEntity getChildByIndex(final int pIndex) { return mChildren.get(pIndex); }

	/**
	 * A child that already has a parent is not checked for here, unlike AndEngine, which throws
	 * IllegalStateException.
	 */
	public void attachChild(final IEntity pEntity) {
		mChildren.add(pEntity);
		pEntity.setParent(this);
		pEntity.onAttached();
	}

	/**
	 * Detaching only clears the parent; no onDetached call is made, unlike AndEngine.
	 */
	public boolean detachChild(final IEntity pEntity) {
		if (!mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		return true;
	}

	public void sortChildren() {
		mChildren.sort((a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
	}

	public void onAttached() {
	}

	public void registerEntityModifier(final IEntityModifier pEntityModifier) { mEntityModifiers.add(pEntityModifier); }
	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) { return mEntityModifiers.remove(pEntityModifier); }
	public void clearEntityModifiers() { mEntityModifiers.clear(); }
	public int getEntityModifierCount() { return mEntityModifiers.size(); }
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }

	public void onUpdate(final float pSecondsElapsed) {
		onManagedUpdate(pSecondsElapsed);
	}

	/** Modifiers (newest first, finished ones dropped), then update handlers, then the children. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final IEntityModifier[] modifiers = mEntityModifiers.toArray(new IEntityModifier[0]);
		for (int i = modifiers.length - 1; i >= 0; i--) {
			if (mEntityModifiers.contains(modifiers[i])) {
				modifiers[i].onUpdate(pSecondsElapsed, this);
				if (modifiers[i].isFinished()) {
					mEntityModifiers.remove(modifiers[i]);
				}
			}
		}
		for (final IUpdateHandler handler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
			handler.onUpdate(pSecondsElapsed);
		}
		for (final IEntity child : mChildren.toArray(new IEntity[0])) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/** Local point scaled around the scale centre, rotated (degrees) around the rotation centre, then moved by the position; up the parents. */
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		float x = (pX - mScaleCenterX) * mScaleX + mScaleCenterX;
		float y = (pY - mScaleCenterY) * mScaleY + mScaleCenterY;
		final double r = Math.toRadians(mRotation);
		final float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
		x = mRotationCenterX + (float) (dx * Math.cos(r) - dy * Math.sin(r)) + mX;
		y = mRotationCenterY + (float) (dx * Math.sin(r) + dy * Math.cos(r)) + mY;
		// Each call returns a new array, unlike AndEngine, which hands back one shared array that
		// the next conversion overwrites; no skew is applied either.
		return mParent == null ? new float[] {x, y} : mParent.convertLocalToSceneCoordinates(x, y);
	}

	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		// Like the local-to-scene conversion, this builds a fresh array each time rather than
		// reusing a shared one as AndEngine does.
		final float[] p = mParent == null ? new float[] {pX, pY} : mParent.convertSceneToLocalCoordinates(pX, pY);
		final double r = Math.toRadians(-mRotation);
		final float dx = p[0] - mX - mRotationCenterX, dy = p[1] - mY - mRotationCenterY;
		final float x = mRotationCenterX + (float) (dx * Math.cos(r) - dy * Math.sin(r));
		final float y = mRotationCenterY + (float) (dx * Math.sin(r) + dy * Math.cos(r));
		p[0] = (x - mScaleCenterX) / mScaleX + mScaleCenterX;
		p[1] = (y - mScaleCenterY) / mScaleY + mScaleCenterY;
		return p;
	}
}
