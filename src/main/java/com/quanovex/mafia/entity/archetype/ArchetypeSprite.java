/*
 * A draggable tiled sprite that hops around a road grid. It walks horizontally along road rows and
 * turns vertical only near the screen's centre column. The constructor starts a self-rescheduling
 * hop loop; each hop picks a direction, turns back near screen edges and moves in an up-then-down
 * arc. Touch events go through an Android GestureDetector whose callbacks enlarge and wobble the
 * sprite on press, drag it on scroll, drop it onto the next road below on release or slow fling,
 * and throw then respawn it on a fast fling. The isHeld and isBeingShocked flags pause walking
 * while set, and setCamera must be called before any drag because the screen conversion reads the
 * camera.
 */
package com.quanovex.mafia.entity.archetype;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.quanovex.mafia.BackgroundPositions;
import com.quanovex.mafia.GameActivity;

import java.io.IOException;
import java.util.Random;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.modifier.IModifier;

public class ArchetypeSprite extends TiledSprite implements GestureDetector.OnGestureListener {
	private int archetypeId = 0;
	
	private Random rand = new Random();
	
	private static final int RIGHT = 0;
	private static final int LEFT = 1;
	private static final int UP = 2;
	private static final int DOWN = 3;
	
	private static final float MIN_HOP_DELAY = 0.25f;
	private static final float HOP_TIME = 0.12f;
	private static final float HOP_HEIGHT = 6;

	private static final float SPEED = 3;

	private static final float SCALE_NORMAL = 0.135f;
	private static final float SCALE_HOLDING = 0.22f;
	private static final float LEFT_WOBBLE_ANGLE = 30;
	private static final float RIGHT_WOBBLE_ANGLE = -30;
	
	private float halfWidth;
	private float halfHeight;
	private float toleranceX;
	private float toleranceY;
	private int direction;
	private Camera mCamera;
	
	private BaseGameActivity activity;
	private GestureDetector gestures;
	private Sound flingSound;
	private Sound putdownSound;
	private Sound pickupSound;
	private IEntityModifier wobble;
	
	private boolean isHeld;
	//TODO fix this to be okay with multiple shocks
	private boolean isBeingShocked;

	public ArchetypeSprite(
			BaseGameActivity activity, 
			ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pSpriteVertexBufferObject) {
		super(-25, -25, pTextureRegion, pSpriteVertexBufferObject);
		this.activity = activity;
		wobble = new LoopEntityModifier(new SequenceEntityModifier(
				new RotationModifier(0.22f,
				RIGHT_WOBBLE_ANGLE, LEFT_WOBBLE_ANGLE),
				new RotationModifier(0.22f,
						LEFT_WOBBLE_ANGLE, RIGHT_WOBBLE_ANGLE)
						));
		setInitial();
		hop();
		
		setZIndex(2);
		
		// The tolerances are the slack, in scaled background units, for counting the sprite as on
		// the centre column or on a road row.
		toleranceX = BackgroundPositions.scaleX(2);
		toleranceY = BackgroundPositions.scaleY(2);
		// Half sizes are taken once at SCALE_NORMAL and used to centre the sprite on roads and the
		// centre column.
		halfWidth = getWidthScaled()/2f;
		halfHeight = getHeightScaled()/2f;
		
		gestures = new GestureDetector(activity, this);
		try {
			pickupSound = SoundFactory.createSoundFromAsset(activity.getSoundManager(), activity, "sfx/pickup.wav");
			flingSound = SoundFactory.createSoundFromAsset(activity.getSoundManager(), activity, "sfx/fling.wav");
			putdownSound = SoundFactory.createSoundFromAsset(activity.getSoundManager(), activity, "sfx/putdown.wav");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void setInitial() {
		setScaleCenter(0,0);
		setScale(SCALE_NORMAL);
		setRotation(0);
		setInitialDirection();
	}
	
	private void setInitialDirection() {
		// nextInt(2) yields only RIGHT or LEFT, so a freshly placed sprite always starts walking
		// horizontally.
		direction = rand.nextInt(2);
		setDirTexture();
	}

	private void setDirTexture() {
		// Tile order in the texture region is DOWN 0, RIGHT 1, LEFT 2, UP 3.
		switch(direction) {
		case RIGHT:
			setCurrentTileIndex(1);
			break;
		case LEFT:
			setCurrentTileIndex(2);
			break;
		case UP:
			setCurrentTileIndex(3);
			break;
		case DOWN:
			setCurrentTileIndex(0);
			break;
		}
	}
	
	private void hop() {
		// The integer division yields only 0 or 1, so the delay is either 0.25 s or 1.25 s; for
		// example nextInt giving 15 becomes 1, for 1.25 s.
		float delay = MIN_HOP_DELAY + rand.nextInt(20)/10; 
		// The delay re-invokes hop when it ends, so hopping repeats for the sprite's lifetime; a
		// held or shocked sprite keeps scheduling delays but skips the move below.
		registerEntityModifier(new DelayModifier(delay) {
			
			@Override
			protected void onModifierFinished(IEntity pItem) {
				super.onModifierFinished(pItem);
				hop();
			}
		});
		if(!isHeld && !isBeingShocked) {
			checkTurnAround();
			// Directions below 2 are horizontal. A horizontal walker at the centre column turns UP
			// or DOWN with 25 in 75 odds each and keeps going with r from 50 to 74; turning snaps
			// x onto the column so later checks stay inside the tolerance.
			if (direction < 2 && canWalkVertical()) {
				// try to walk vertically
				int r = rand.nextInt(75); // make it more likely that
				// they stay put
				if (r < 25) {
					direction = UP;
					setPosition(GameActivity.VIEWPORT_WIDTH / 2f - halfWidth, getY());
				} else if (r < 50) {
					direction = DOWN;
					setPosition(GameActivity.VIEWPORT_WIDTH / 2f - halfWidth, getY());
				} // else
					// stay
					// put
			} else if (direction > 1 && canWalkHorizontal()) {
				// try to walk horizontally
				int r = rand.nextInt(75);
				if (r < 25) {
					direction = RIGHT;
					// Turning horizontal snaps the sprite's vertical centre onto the nearest road.
					setPosition(getX(), closestRoadY() - halfHeight);
				} else if (r < 50) {
					direction = LEFT;
					setPosition(getX(), closestRoadY() - halfHeight);
				} // else
					// stay
					// put
			}
			float speedX = 0;
			float speedY = 0;
			if (direction == LEFT) {
				speedX = -SPEED;
			} else if (direction == RIGHT) {
				speedX = SPEED;
			}
			if (direction == UP) {
				speedY = -SPEED;
			} else if (direction == DOWN) {
				speedY = SPEED;
			}
			speedX = BackgroundPositions.scaleX(speedX);
			speedY = BackgroundPositions.scaleY(speedY);
			float hopHeight = BackgroundPositions.scaleY(HOP_HEIGHT);
			
			// The two halves cancel vertically apart from the walking speed, so each hop moves
			// twice the scaled speed; with SPEED 3 that is 6 units over 0.24 s.
			IEntityModifier up = 
					new MoveByModifier(HOP_TIME, speedX, -hopHeight + speedY);
			IEntityModifier down = 
					new MoveByModifier(HOP_TIME, speedX, hopHeight + speedY);
			registerEntityModifier(new SequenceEntityModifier(up, down));
			// The texture is refreshed here because both checkTurnAround and the random turn can
			// change direction without updating the tile.
			setDirTexture();
		}
	}
	
	private boolean canWalkVertical() {
		return getX() > GameActivity.VIEWPORT_WIDTH / 2f - toleranceX
				&& getX() < GameActivity.VIEWPORT_WIDTH / 2f + toleranceX;
	}

	private float closestRoadY() {
		// Starting at 1000 lets any road nearer than that win; with no roads the result stays
		// 1000.
		float closest = 1000;
		for (float y : BackgroundPositions.ROAD_POSITIONS) {
			if (Math.abs(getY() - y) < Math.abs(getY() - closest)) {
				closest = y;
			}
		}
		return closest;
	}
	
	private boolean canWalkHorizontal() {
		boolean onRoad = false;
		for (float y : BackgroundPositions.ROAD_POSITIONS) {
			if (getY() > y - toleranceY && getY() < y + toleranceY) {
				onRoad = true;
				break;
			}
		}
		return onRoad;
	}
	
	private void checkTurnAround() {
		// Walkers reverse past 90% or under 10% of the width, or above 23.5% or below 80% of the
		// height.
		switch (direction) {
		case RIGHT:
			if (getX() > GameActivity.VIEWPORT_WIDTH * 0.9f) {
				direction = LEFT;
			}
			break;
		case LEFT:
			if (getX() < GameActivity.VIEWPORT_WIDTH / 10f) {
				direction = RIGHT;
			}
			break;
		case UP:
			if (getY() < GameActivity.VIEWPORT_HEIGHT * 0.23500001f) {
				direction = DOWN;
			}
			break;
		case DOWN:
			if (getY() > GameActivity.VIEWPORT_HEIGHT * 0.800f) {
				direction = UP;
			}
			break;
		}
	}
	
	/**
	 * Facing DOWN while held shows the front tile; the rotation centre moves to the middle only
	 * after the grow finishes, so the wobble then swings around the sprite's centre.
	 */
	private void grow() {
		pickupSound.play();
		//get str8 flexin
		registerEntityModifier(wobble);
		isHeld = true;
		direction = DOWN;
		registerEntityModifier(new ScaleModifier(0.1f, getScaleX(),
				SCALE_HOLDING) {
			@Override
			protected void onModifierFinished(IEntity pItem) {
				super.onModifierFinished(pItem);
				setRotationCenter(getWidthScaled() / 2, getHeightScaled() / 2);
			}
		});
		setDirTexture();
	}
	
	/**
	 * Removing the looping wobble and easing rotation back to 0 is needed because the wobble never
	 * ends on its own.
	 */
	private void shrink() {
		isHeld = false;
		unregisterEntityModifier(wobble);
		registerEntityModifier(new RotationModifier(0.05f, getRotation(), 0));
		registerEntityModifier(new ScaleModifier(0.1f, getScaleX(),
				SCALE_NORMAL));
	}
	
	private void putDownGently() {
		putdownSound.play();
		shrink();
		// The drop is straight down; on landing a fresh random horizontal direction resumes
		// walking.
		IEntityModifier drop = new MoveModifier(0.3f, getX(), getX(), getY(),
				lowerRoadY()-halfHeight, new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						setInitialDirection();
					}

				});
		registerEntityModifier(drop);
	}
	
	private float lowerRoadY() {
		// Picks the nearest road with a larger y than the sprite, which is lower on screen; if
		// none is lower it falls back to the last road entry.
		float lower = BackgroundPositions.ROAD_POSITIONS[BackgroundPositions.ROAD_POSITIONS.length - 1];
		for (float y : BackgroundPositions.ROAD_POSITIONS) {
			if (Math.abs(getY() - y) < Math.abs(getY() - lower)
					&& getY() < y) {
				lower = y;
			}
		}
		return lower;
	}

	public void shock() {
		// A lower z index draws the sprite beneath entities at index 2.
		setZIndex(1);
		isBeingShocked = true;
	}

	public void stopShocking() {
		//TODO fix this to be okay with multiple shocks
		isBeingShocked = false;
	}

	public void spawnRandomWithAnimation() {
		// Position and modifier changes are queued onto the engine's update thread rather than
		// made from the calling thread.
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				shrink();
				setInitial();
				// Only the first five road entries are used, so ROAD_POSITIONS needs at least
				// five.
				int street = rand.nextInt(5);
				// x lands between 10% and 90% of the viewport width.
				setPosition((0.1f + rand.nextFloat()*0.8f) * GameActivity.VIEWPORT_WIDTH,
							BackgroundPositions.ROAD_POSITIONS[street] - halfHeight);
				// The sprite pops from almost nothing up to 0.185 and then settles at normal
				// scale.
				IEntityModifier scaleUp = new ScaleModifier(0.3f, 0.0001f, 0.185f);
				IEntityModifier scaleDown = new ScaleModifier(0.2f, 0.185f, SCALE_NORMAL);
				registerEntityModifier(new SequenceEntityModifier(scaleUp, scaleDown));
			}
		});
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only when the detector ignores the event does a finger lift count as a put-down;
		// returning true keeps later events of the gesture coming here.
		if(!gestures.onTouchEvent(pSceneTouchEvent.getMotionEvent())) {
			if(pSceneTouchEvent.isActionUp()) {
				putDownGently();
			}
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		grow();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// multiply the fling by a constant and hope for the best?
		final float length = (float) Math.hypot(velocityX, velocityY);
		Log.i("Mafia", Float.toString(length));
		if(length < 1000) {
			putDownGently();
		} else {
			flingSound.play();
			float seconds = 1;
			registerEntityModifier(new MoveByModifier(seconds, velocityX/length * 1000, velocityY/length * 1000) {
				@Override
				protected void onModifierFinished(IEntity pItem) {
					super.onModifierFinished(pItem);
					spawnRandomWithAnimation();
				}
			});
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// A drag may begin without onDown having grown the sprite, so grow is triggered here at
		// most once per hold.
		if(!isHeld) {
			grow();
		}
		if(e2.getAction() == MotionEvent.ACTION_DOWN) {
			putDownGently();
		}
		// The sprite is centred horizontally on the finger and kept one and a half heights above
		// it, so its bottom edge sits half a height over the touch point.
		setPosition(screenToSurfaceX(e2.getX()) - getWidthScaled() / 2f,
				screenToSurfaceY(e2.getY()) - getHeightScaled() * 1.5f);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		putDownGently();
		return true;
	}
	
	public float screenToSurfaceX(float x) {
		// Scales by the camera-to-surface ratio, for example camera 800 wide on a 1600 wide
		// surface gives 0.5; mCamera must be set first.
		return mCamera.getWidth()/mCamera.getSurfaceWidth() * x;
	}
	
	public float screenToSurfaceY(float y) {
		return mCamera.getHeight()/mCamera.getSurfaceHeight() * y;
	}

	public void setCamera(Camera camera) {
		this.mCamera = camera;
	}
	
	public int getArchetypeId() {
		return archetypeId;
	}

	public void setArchetypeId(int archetypeId) {
		this.archetypeId = archetypeId;
	}
}
