package com.quanovex.mafia.entity;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The highlight ring drawn around the player's own building while it can act.
 */
public class Circle extends AnimatedSprite {
    public Circle(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion,
                  final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }
}
