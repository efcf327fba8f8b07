/*
 * Builds the godfather house dialog and turns on the sprite's idle frame animation. A player whose
 * role matches the GODFATHER ordinal gets the mafia chat card by day, and at night the MAFIA_VOTE
 * card followed by that chat; every other role gets a description card.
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

public class GodfatherHouse extends Building {
	/**
	 * These caches are held per building and passed to the chat card in both phases, so day and
	 * night dialogs share the same cache objects.
	 */
	final CardDialog.CardCache<List<ChatModel>> messageCache = new CardDialog.CardCache<List<ChatModel>>();
	final CardDialog.CardCache<String> tokenCache = new CardDialog.CardCache<String>();

	public GodfatherHouse(float pX, float pY,
			ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Building.InterfaceCallback pCallback) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
	}

	@Override
	protected boolean isAnimateable() {
		return true;
	}

	@Override
	public DialogFragment buildDialog(Context context) {
		CardDialog dialog = new CardDialog();

		GameModel game = ApiConfig.getApi(context.getApplicationContext()).getCurrentGame();
		if (game.getRole() == Constants.Archetype.GODFATHER.ordinal()) {
			if (game.isDay()) {
				// The day chat passes false and the night chat passes true as the third argument;
				// the audience, titles and caches are the same in both phases.
				dialog.addChatCard(R.drawable.ic_godfatherhouse, Constants.Audience.MAFIA, false, R.string.mafia_chat_title,
						R.string.mafia_chat_subtitle).setCache(messageCache, tokenCache);
			} else {
				dialog.addVoteCard(R.drawable.ic_godfatherhouse, Constants.Action.MAFIA_VOTE, R.string.godfather_house_title, R.string.mafia_house_subtitle);
				dialog.addChatCard(R.drawable.ic_godfatherhouse, Constants.Audience.MAFIA, true, R.string.mafia_chat_title, R.string.mafia_chat_subtitle)
						.setCache(messageCache, tokenCache);
			}
		} else {
			dialog.addMessageCard(R.drawable.ic_godfatherhouse, R.string.godfather_description, R.string.godfather_house_title, 0);
		}
		return dialog;
	}
}
