/*
 * Draws a plain sprite at one third of its texture size; its update override only defers to
 * Sprite, so it adds no behaviour of its own.
 */
package com.quanovex.mafia.entity;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Celestial extends Sprite {
    public Celestial(final float pX, final float pY, final ITextureRegion pTextureRegion,
                     final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        setScale(.33f);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
    }
}
