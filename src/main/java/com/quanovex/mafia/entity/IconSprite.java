/*
 * Shows one archetype as a small touchable icon. A touch-down reports the icon's archetype to the
 * registered listener, and setDead lays a single dead overlay over it. setIconSelectListener must
 * be called before the first touch-down reaches the icon, since onAreaTouched calls the listener
 * directly.
 */
package com.quanovex.mafia.entity;

import android.util.Log;

import com.quanovex.mafia.texturepacker.ArchetypeIcons;
import com.quanovex.mafia.util.Constants;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class IconSprite extends Sprite {
    private Sprite mDeadOverlay;
    private Constants.Archetype mType;
    private IconSelectListener mListener;

    public IconSprite(final float pX, final float pY, final ITextureRegion pTextureRegion,
                      final VertexBufferObjectManager pVertexBufferObjectManager, Constants.Archetype type) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        // Scaling about the top-left corner keeps the icon anchored at pX, pY while it shrinks to
        // 15 percent.
        setScaleCenter(0f, 0f);
        setScale(0.15f);
        mType = type;
    }

    public void setIconSelectListener(IconSelectListener listener) {
        mListener = listener;
    }

    public void setDead(TexturePackTextureRegionLibrary library) {
        // The null check makes repeat calls do nothing, so at most one overlay is attached.
        if (mDeadOverlay == null) {
            mDeadOverlay = new Sprite(0, 0, library.get(ArchetypeIcons.DEADOVERLAY_ID), getVertexBufferObjectManager());
            attachChild(mDeadOverlay);
        }
    }

    public interface IconSelectListener {
        void onIconSelected(Constants.Archetype type);
    }

    @Override
    public boolean onAreaTouched(TouchEvent pEvent, float pX, float pY) {
        boolean retval = false;
        // Only the down event is reported and consumed; moves and ups return false.
        if (pEvent.isActionDown()) {
            Log.d("icon", "pressed");
            mListener.onIconSelected(mType);
            retval = true;
        }
        return retval;
    }
}
