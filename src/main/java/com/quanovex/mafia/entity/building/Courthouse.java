/*
 * Builds the courthouse dialog from the current game's phase for every role. By day it shows a
 * DAY_VOTE card; otherwise it shows a message card with the closed-courthouse text.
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

public class Courthouse extends Building {
	public Courthouse(float pX, float pY, ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Building.InterfaceCallback pCallback) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
	}

	@Override
	public DialogFragment buildDialog(Context context) {
		CardDialog dialog = new CardDialog();
		
		// Add a note for when it's nighttime / voting is closed...
		
		GameModel game = ApiConfig.getApi(context.getApplicationContext()).getCurrentGame();
		// Only the phase picks the card; the player's role is never checked here.
		if (game.isDay()) {
			dialog.addVoteCard(R.drawable.ic_courthouse, Constants.Action.DAY_VOTE, R.string.courthouse_title, R.string.courthouse_subtitle);
		} else {
			dialog.addMessageCard(R.drawable.ic_courthouse, R.string.courthouse_closed, R.string.courthouse_title, R.string.courthouse_subtitle);
		}

		return dialog;
	}
}
