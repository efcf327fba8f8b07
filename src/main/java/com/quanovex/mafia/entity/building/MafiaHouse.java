/*
 * Builds the mafia house dialog. A player whose role matches the MAFIA ordinal gets the mafia chat
 * card by day, and at night the MAFIA_VOTE card followed by the same chat; every other role gets a
 * description card.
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

public class MafiaHouse extends Building {
	/**
	 * These caches are held per building and passed to both the day and the night chat card, so
	 * all dialogs from this house use the same cache objects.
	 */
	final CardDialog.CardCache<List<ChatModel>> messageCache = new CardDialog.CardCache<List<ChatModel>>();
	final CardDialog.CardCache<String> tokenCache = new CardDialog.CardCache<String>();

	public MafiaHouse(float pX, float pY, ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Building.InterfaceCallback pCallback) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
	}

	@Override
	public DialogFragment buildDialog(Context context) {
		CardDialog dialog = new CardDialog();

		GameModel game = ApiConfig.getApi(context.getApplicationContext()).getCurrentGame();
		if (game.getRole() == Constants.Archetype.MAFIA.ordinal()) {
			if (game.isDay()) {
				dialog.addChatCard(R.drawable.ic_mafia_house, Constants.Audience.MAFIA, false, R.string.mafia_chat_title, R.string.mafia_chat_subtitle).setCache(
						messageCache, tokenCache);
			} else {
				// setSwipe is applied to the night vote card; among these buildings only this
				// house and the sheriff office call it.
				dialog.addVoteCard(R.drawable.ic_mafia_house, Constants.Action.MAFIA_VOTE, R.string.mafia_house_title, R.string.mafia_house_subtitle)
						.setSwipe();
				// The night chat passes true as the third argument and uses the house title and
				// subtitle, where the day chat uses the chat strings and false.
				dialog.addChatCard(R.drawable.ic_mafia_house, Constants.Audience.MAFIA, true, R.string.mafia_house_title, R.string.mafia_house_subtitle)
						.setCache(messageCache, tokenCache);
			}
		} else {
			dialog.addMessageCard(R.drawable.ic_mafia_house, R.string.mafia_description, R.string.mafia_house_title, 0);
		}

		return dialog;
	}
}
