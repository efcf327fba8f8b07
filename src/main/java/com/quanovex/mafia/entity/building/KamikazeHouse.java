/*
 * Builds the kamikaze house dialog. A player whose role matches the KAMIKAZE ordinal gets the
 * KAMIZAKE_VOTE card followed by the mafia chat by day, and only the mafia chat at night; any
 * other role sees a description card.
 */
package com.quanovex.mafia.entity.building;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.quanovex.mafia.R;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.model.ChatModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.dialog.CardDialog;
import com.quanovex.mafia.util.Constants;

import java.util.List;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class KamikazeHouse extends Building {
	public KamikazeHouse(float pX, float pY, ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Building.InterfaceCallback pCallback) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
	}

	/**
	 * These caches are per building instance and are passed to the chat card in both phases, so
	 * successive dialogs from this house reuse the same cache objects.
	 */
	final CardDialog.CardCache<List<ChatModel>> messageCache = new CardDialog.CardCache<List<ChatModel>>();
	final CardDialog.CardCache<String> tokenCache = new CardDialog.CardCache<String>();
	
	@Override
	public DialogFragment buildDialog(Context context) {
		CardDialog dialog = new CardDialog();
		GameModel game = ApiConfig.getApi(context.getApplicationContext()).getCurrentGame();
		if (game.getRole() == Constants.Archetype.KAMIKAZE.ordinal()) {
			// In this house the vote card sits in the day branch, while the night branch offers
			// only the chat.
			if (game.isDay()) {
				dialog.addVoteCard(R.drawable.ic_kamikaze_house, Constants.Action.KAMIZAKE_VOTE, R.string.kamikaze_house_title, R.string.kamikaze_house_subtitle);
				// The chat flag is false by day and true at night; both chat cards receive the
				// same two caches.
				dialog.addChatCard(R.drawable.ic_kamikaze_house, Constants.Audience.MAFIA, false, R.string.mafia_chat_title, R.string.mafia_chat_subtitle).setCache(messageCache, tokenCache);
			} else {
				dialog.addChatCard(R.drawable.ic_kamikaze_house, Constants.Audience.MAFIA, true, R.string.mafia_chat_title, R.string.mafia_chat_subtitle).setCache(messageCache, tokenCache);
			}
		} else {
			dialog.addMessageCard(R.drawable.ic_kamikaze_house, R.string.kamikaze_description, R.string.kamikaze_house_title, 0);
		}
		return dialog;
	}
	
}
