/*
 * Builds the sniper house dialog and turns on the sprite's idle frame animation. A player whose
 * role matches the SNIPER ordinal gets the SNIPER_VOTE card at night; by day, and for every other
 * role, it shows a description card.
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

public class SniperHouse extends Building {
	public SniperHouse(float pX, float pY, ITiledTextureRegion pTextureRegion,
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
		// The role is compared with the SNIPER ordinal, so it relies on roles being stored as
		// positions in Constants.Archetype.
		if (game.getRole() == Constants.Archetype.SNIPER.ordinal()) {
			if (game.isDay()) {
				// The day branch and the branch for other roles build identical cards, so only a
				// sniper at night sees the vote.
				dialog.addMessageCard(R.drawable.ic_sniper_house, R.string.sniper_description, R.string.sniper_house_title, 0);
			} else {
				dialog.addVoteCard(R.drawable.ic_sniper_house, Constants.Action.SNIPER_VOTE, R.string.sniper_house_title, R.string.sniper_house_subtitle);
			}
		} else {
			dialog.addMessageCard(R.drawable.ic_sniper_house, R.string.sniper_description, R.string.sniper_house_title, 0);
		}

		return dialog;
	}
}
