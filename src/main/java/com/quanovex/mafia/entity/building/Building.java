/*
 * A tappable map sprite that grows in with a bounce when it is attached to the scene. When a press
 * is released on it, it bounces again and reports the tap through its callback. It can carry a
 * circle marker, which the next touch hides, and a for-sale badge as child sprites, both built
 * from texture regions that must be set beforehand. Each subclass supplies the dialog shown for
 * it.
 */
package com.quanovex.mafia.entity.building;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.quanovex.mafia.entity.Circle;
import com.quanovex.mafia.entity.ForSale;
import com.quanovex.mafia.util.Constants;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.ease.EaseBounceOut;

public abstract class Building extends AnimatedSprite {
	/**
	 * Set only by an ACTION_DOWN delivered to this sprite, so a release counts as a tap only when
	 * the press also began here.
	 */
	boolean isTouched = false;
	boolean hasCircle = false;
	boolean sale = false;
	InterfaceCallback mCallback;
	private int archetype;
	
	Circle circle;
	
	ForSale forSale;

	private ITiledTextureRegion circleTextureRegion;
	private ITiledTextureRegion forSaleTextureRegion;

	public Building(float pX, float pY, ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager vertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, vertexBufferObjectManager);
	}

	public Building(float pX, float pY, ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			InterfaceCallback pCallback) {
		this(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		// isAnimateable runs here, inside the superclass constructor and before subclass fields
		// are initialized, so overrides must not depend on those fields.
		if (this.isAnimateable()) {
			this.animate(Constants.BUILDING_ANIM);
		}
		sale = false;
		mCallback = pCallback;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean doesTouch = true;
		// Every touch event hides the circle marker, including a move or a press that is never
		// released on this sprite.
		if (this.hasCircle) {
			this.circle.setVisible(false);
			this.hasCircle = false;
		}
		switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				isTouched = true;
				break;
			case TouchEvent.ACTION_UP:
				// If the user activated an event on this button, increase the size using an animation
				if (isTouched && this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					bounce();
					// Let the game know that this button was pressed.
					mCallback.onBuildingClick(this);
				}
				isTouched = false;
				// Falls through: the release is reported as not handled.
			default:
				doesTouch = false;
		}
		return doesTouch;
	}
	
	/**
	 * @return Flag to activate an idle animation. This is accomplished by changing the frame of the graphic asset
	 * used for this button.
	 */
	protected boolean isAnimateable() {
		return false;
	}
	
	@Override
	public void onAttached() {
		// Grows from scale 0 to 1 over 0.5 s with a bouncing ease each time the sprite is
		// attached.
		final ScaleModifier scale = new ScaleModifier(.5f, 0f, 1f, EaseBounceOut.getInstance());
		registerEntityModifier(scale);
		super.onAttached();
	}
	
	/**
	 * Modifies the size of the sprite such that it grows slightly then shrinks back to it's original size.
	 */
	private void bounce() {
		// Scales from 1 to 1.2 in 0.125 s; the finish hook then adds a plain 1.2 to 1 shrink of
		// another 0.125 s, so one bounce lasts 0.25 s.
		final ScaleModifier scale = new ScaleModifier(0.125f, 1f, 1.2f, EaseBounceOut.getInstance()) {
			@Override
			public void onModifierFinished(IEntity pItem) {
				pItem.registerEntityModifier(new ScaleModifier(.125f, 1.2f, 1f));
			}
		};
		registerEntityModifier(scale);
	}
	
	public void setCircleTextureReion(ITiledTextureRegion textureRegion) {
		this.circleTextureRegion = textureRegion;
	}

	public void setForSaleTextureRegion(ITiledTextureRegion textureRegion) {
		this.forSaleTextureRegion = textureRegion;
	}
	/**
	 * Reads circleTextureRegion, so setCircleTextureReion must be called first; each call attaches
	 * a new circle at offset (-65, -65) with z-index 10.
	 */
	public void isCircled() {
		hasCircle = true;
		circle = new Circle(-65, -65, circleTextureRegion, getVertexBufferObjectManager());
		attachChild(circle);
		circle.setZIndex(10);
		circle.setVisible(true);
	}
	
	/**
	 * Reads forSaleTextureRegion, so setForSaleTextureRegion must come first; sortChildren applies
	 * the badge's z-index 2, which draws it below a circle at 10.
	 */
	public void isForSale(){
		sale = true;
		forSale = new ForSale(2, 2, forSaleTextureRegion, getVertexBufferObjectManager());
		forSale.setScale(.9f);
		forSale.setZIndex(2);
		attachChild(forSale);
		sortChildren();
	}
	public boolean checkForSale(){
		return this.sale;
	}
	public void setArch(int archId){
		this.archetype = archId;
	}
	public int getArch(){
		return this.archetype;
	}

	public static interface InterfaceCallback {
		void onBuildingClick(Building building);
	}

	public abstract DialogFragment buildDialog(Context context);

}
