/*
 * Moves an animated sprite across the screen in a repeating cycle. Each flight slides it from just
 * off the left edge to just past the right edge over SPEED seconds. A 3-second pause follows, at
 * whose start a new random height is picked. The flying flag is shared by the two listeners and
 * onManagedUpdate: the flight listener sets it, the pause listener clears it, and onManagedUpdate
 * starts a new flight whenever it is false.
 */
package com.quanovex.mafia.entity;

import com.quanovex.mafia.GameActivity;

import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class Bird extends AnimatedSprite {
    /**
     * Both bounds lie 75 pixels beyond the screen edges, so the bird enters and leaves fully out
     * of view.
     */
    private final int OFFSCREEN_LEFT = -75;
    private final int OFFSCREEN_RIGHT = (int) GameActivity.VIEWPORT_WIDTH + 75;
    /**
     * Duration in seconds of one whole crossing, handed to MoveXModifier; it is not a per-frame
     * step.
     */
    private final int SPEED = 10;
    private IEntityModifier.IEntityModifierListener flyingListener;
    private IEntityModifier.IEntityModifierListener delayListener;
    private Random random;
    private boolean flying;

    public Bird(final float pX, final float pY,
                final ITiledTextureRegion pTiledTextureRegion,
                final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
        flyingListener = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                flying = true;
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                // Chains the pause onto each finished crossing; flying stays true until the pause
                // ends, so no new flight starts meanwhile.
                registerEntityModifier(new DelayModifier(3, delayListener));
            }
        };
        delayListener = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                // Height ranges from 0 up to one tenth of the viewport width; e.g. a width of 800
                // gives a y between 0 and 80.
                int newY = (int) (random.nextFloat() * (GameActivity.VIEWPORT_WIDTH / 10));
                setY(newY);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                // Clearing the flag lets the next onManagedUpdate register another crossing.
                flying = false;
            }
        };
        random = new Random();
        flying = false;
        setX(OFFSCREEN_LEFT);
    }


    /**
     * Registers a flight only while flying is false; the flight listener sets the flag once the
     * move starts, which keeps further moves from being stacked.
     */
    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Check if we are flying.
        if (!flying)
            registerEntityModifier(new MoveXModifier(SPEED, OFFSCREEN_LEFT, OFFSCREEN_RIGHT, flyingListener));
    }
}
