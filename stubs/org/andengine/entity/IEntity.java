// Stand-in for AndEngine (GLES2): the entity interface, with the members the engine and the game use.
package org.andengine.entity;

import org.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	float getX();
	float getY();
	void setX(float pX);
	void setY(float pY);
	void setPosition(float pX, float pY);
	void setScale(float pScale);
	void setRotation(float pRotation);
	void setAlpha(float pAlpha);
	void setColor(float pRed, float pGreen, float pBlue);
	boolean isVisible();
	int getZIndex();
	IEntity getParent();
	void setParent(IEntity pParent);
	void attachChild(IEntity pEntity);
	boolean detachChild(IEntity pEntity);
	void sortChildren();
	int getChildCount();
	IEntity getChildByIndex(int pIndex);
	void onAttached();
	void onUpdate(float pSecondsElapsed);
	void registerEntityModifier(IEntityModifier pEntityModifier);
	float[] convertLocalToSceneCoordinates(float pX, float pY);
	float[] convertSceneToLocalCoordinates(float pX, float pY);
}
