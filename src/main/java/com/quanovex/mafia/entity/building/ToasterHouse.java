/*
 * Builds the card dialog for this building, and its cards depend on the current game's role and on
 * whether it is day. A player whose role is the toaster archetype gets a mafia-audience chat card
 * by day, and by night a vote card followed by a mafia chat card. Any other role gets only a
 * description message card. Each chat card it builds is handed this building's two cache objects.
 */
package com.quanovex.mafia.entity.building;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.quanovex.mafia.R;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.model.ChatModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.dialog.CardDialog;
import com.quanovex.mafia.dialog.CardDialog.CardCache;
import com.quanovex.mafia.util.Constants;

import java.util.List;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ToasterHouse extends Building
{
    /**
     * Created once per building, so every dialog this building builds passes the same cache pair
     * to its chat card.
     */
    final CardCache<List<ChatModel>> messageCache = new CardCache<>();
    final CardCache<String> tokenCache = new CardCache<>();

    public ToasterHouse(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, InterfaceCallback pCallback)
    {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
    }

    @Override
    protected boolean isAnimateable()
    {
        return true;
    }

    @Override
    public DialogFragment buildDialog(Context context)
    {
        CardDialog dialog = new CardDialog();
        GameModel game = ApiConfig.getApi(context).getCurrentGame();
        // The role is held as an int, so it is matched against the TOASTER ordinal; any other
        // value falls through to the description card.
        if(game.getRole() == Constants.Archetype.TOASTER.ordinal())   // toaster
        {
            if(game.isDay())
            {
                // By day there is only the chat card, built with its flag false, unlike the night
                // chat card below.
                dialog.addChatCard(R.drawable.ic_toasterhouse, Constants.Audience.MAFIA, false, R.string.toaster_house_title, R.string.mafia_house_subtitle)
                        .setCache(messageCache, tokenCache);
            }
            else
            {
                // At night the vote card for TOASTER_VOTE is added first, then a mafia chat card
                // whose flag is true.
                dialog.addVoteCard(R.drawable.ic_toasterhouse, Constants.Action.TOASTER_VOTE, R.string.toaster_house_title, R.string.toaster_house_subtitle);
                dialog.addChatCard(R.drawable.ic_toasterhouse, Constants.Audience.MAFIA, true, R.string.mafia_chat_title, R.string.mafia_chat_subtitle)
                        .setCache(messageCache, tokenCache);
            }
        }
        else
        {
            // Non-toaster roles see only the toaster description, with no chat or vote card.
            dialog.addMessageCard(R.drawable.ic_toasterhouse, R.string.toaster_description, R.string.toaster_house_title, 0);
        }

        return dialog;
    }
}
