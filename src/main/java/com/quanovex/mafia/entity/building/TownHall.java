/*
 * Builds the town hall's dialog, which is a single chat card for the EVERYONE audience with its
 * flag set true. The card is given this building's two caches. Unlike the toaster house, the card
 * does not depend on the player's role or on the time of day.
 */
package com.quanovex.mafia.entity.building;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.quanovex.mafia.R;
import com.quanovex.mafia.api.model.ChatModel;
import com.quanovex.mafia.dialog.CardDialog;
import com.quanovex.mafia.dialog.CardDialog.CardCache;
import com.quanovex.mafia.fragment.ChatFragment;
import com.quanovex.mafia.util.Constants;

import java.util.List;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TownHall  extends Building
{
    /**
     * Kept per building instance, so each dialog it builds reuses the same cache pair.
     */
    final CardCache<List<ChatModel>> messageCache = new CardCache<>();
    final CardCache<String> tokenCache = new CardCache<>();

    public TownHall(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, InterfaceCallback pCallback)
    {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
    }

    @Override
    public DialogFragment buildDialog(Context context)
    {
        CardDialog dialog = new CardDialog();
        ChatFragment card = dialog.addChatCard(R.drawable.ic_townhall, Constants.Audience.EVERYONE, true, R.string.town_hall_title, R.string.town_hall_subtitle);
        card.setCache(messageCache, tokenCache);

        return dialog;
    }
}
