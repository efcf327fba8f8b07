/*
 * Builds the sheriff office dialog around a cop-audience chat. A player whose role matches the COP
 * ordinal in Constants.ArchetypeIds gets that chat by day, and at night the COP_VOTE card, made
 * swipeable, followed by the chat; other roles get a description card.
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

public class SheriffOffice extends Building {
	public SheriffOffice(float pX, float pY,
			ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Building.InterfaceCallback pCallback) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
	}

	/**
	 * These caches are per building instance and are passed to both chat cards, so the day and
	 * night dialogs share the same cache objects.
	 */
	final CardDialog.CardCache<List<ChatModel>> messageCache = new CardDialog.CardCache<List<ChatModel>>();
	final CardDialog.CardCache<String> tokenCache = new CardDialog.CardCache<String>();

	@Override
	public DialogFragment buildDialog(Context context) {
		CardDialog dialog = new CardDialog();

		GameModel game = ApiConfig.getApi(context.getApplicationContext()).getCurrentGame();
		// The role is matched against the COP entry's ordinal in Constants.ArchetypeIds.
		if (game.getRole() == Constants.ArchetypeIds.COP.ordinal()) {
			if (game.isDay()) {
				dialog.addChatCard(R.drawable.ic_sheriff_office, Constants.Audience.COP, false, R.string.cop_chat_title, R.string.cop_chat_subtitle).setCache(
						messageCache, tokenCache);
			} else {
				dialog.addVoteCard(R.drawable.ic_sheriff_office, Constants.Action.COP_VOTE, R.string.sheriff_office_title, R.string.sheriff_office_subtitle)
						.setSwipe();
				// The night chat passes true where the day chat passes false; the audience, titles
				// and caches are otherwise the same.
				dialog.addChatCard(R.drawable.ic_sheriff_office, Constants.Audience.COP, true, R.string.cop_chat_title, R.string.cop_chat_subtitle).setCache(
						messageCache, tokenCache);
			}
		} else {
			dialog.addMessageCard(R.drawable.ic_sheriff_office, R.string.cop_description, R.string.sheriff_office_title, 0);
		}

		return dialog;
	}
}
