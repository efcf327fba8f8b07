/*
 * Builds the framer house dialog. A player whose role matches the FRAMER ordinal gets a
 * description card by day or the FRAMER_VOTE card at night, and in both phases this is followed by
 * a mafia-audience chat card. Any other role gets only the description card.
 */
package com.quanovex.mafia.entity.building;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.quanovex.mafia.R;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.model.ChatModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.dialog.CardDialog;
import com.quanovex.mafia.fragment.ChatFragment;
import com.quanovex.mafia.util.Constants;

import java.util.List;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class FramerHouse extends Building {
	public FramerHouse(float pX, float pY, ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Building.InterfaceCallback pCallback) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
	}
	
	/**
	 * These caches belong to the building instance and are handed to every new chat card, so each
	 * dialog built from this house uses the same message and token cache objects.
	 */
	final CardDialog.CardCache<List<ChatModel>> messageCache = new CardDialog.CardCache<List<ChatModel>>();
	final CardDialog.CardCache<String> tokenCache = new CardDialog.CardCache<String>();
	
	@Override
	public DialogFragment buildDialog(Context context) {
		CardDialog dialog = new CardDialog();

		GameModel game = ApiConfig.getApi(context.getApplicationContext()).getCurrentGame();
		if (game.getRole() == Constants.Archetype.FRAMER.ordinal()) {
			if (game.isDay()) {
				dialog.addMessageCard(R.drawable.ic_framerhouse, R.string.framer_description, R.string.framer_house_title, 0);
			} else {
				dialog.addVoteCard(R.drawable.ic_framerhouse, Constants.Action.FRAMER_VOTE, R.string.framer_house_title, R.string.framer_house_subtitle);
			}
			// Chat 
			ChatFragment chat = dialog.addChatCard(R.drawable.ic_framerhouse, Constants.Audience.MAFIA, !game.isDay(), R.string.framer_house_title,
					R.string.framer_house_subtitle);
			chat.setCache(this.messageCache, this.tokenCache);
		} else {
			dialog.addMessageCard(R.drawable.ic_framerhouse, R.string.framer_description, R.string.framer_house_title, 0);
		}
		return dialog;
	}
}
