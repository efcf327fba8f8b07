/*
 * Wraps a tiled texture region in a non-animated Sprite, adding no fields or behaviour beyond
 * passing the constructor arguments through.
 */
package com.quanovex.mafia.entity;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ForSale extends Sprite {
    public ForSale(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion,
                   final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }


}
