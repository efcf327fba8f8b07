/*
 * Builds the creeper house dialog. A player whose role matches the CREEPER ordinal gets the
 * CREEPER_VOTE card at night and a description card by day; every other player gets that same
 * description card.
 */
package com.quanovex.mafia.entity.building;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.quanovex.mafia.R;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.dialog.CardDialog;
import com.quanovex.mafia.util.Constants;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CreeperHouse extends Building {
	public CreeperHouse(float pX, float pY, ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Building.InterfaceCallback pCallback) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
	}

	@Override
	public DialogFragment buildDialog(Context context) {
		CardDialog dialog = new CardDialog();

		GameModel game = ApiConfig.getApi(context.getApplicationContext()).getCurrentGame();
		// The role is compared with the enum ordinal, so it relies on the game storing roles as
		// positions in Constants.Archetype.
		if (game.getRole() == Constants.Archetype.CREEPER.ordinal()) {
			if (game.isDay()) {
				// The creeper day branch and the branch for other roles build identical cards, so
				// only the creeper's night path differs.
				dialog.addMessageCard(R.drawable.ic_creeperhouse, R.string.creeper_description, R.string.creeper_house_title, 0);
			} else {
				dialog.addVoteCard(R.drawable.ic_creeperhouse, Constants.Action.CREEPER_VOTE, R.string.creeper_house_title, R.string.creeper_house_subtitle);
			}
		} else {
			dialog.addMessageCard(R.drawable.ic_creeperhouse, R.string.creeper_description, R.string.creeper_house_title, 0);
		}

		return dialog;
	}
}
