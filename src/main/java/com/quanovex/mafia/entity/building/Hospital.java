/*
 * Builds the hospital dialog. A player whose role matches the DOCTOR ordinal gets the DOCTOR_VOTE
 * card at night; by day, and for every other role, it shows the doctor description card.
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

public class Hospital extends Building {
	public Hospital(float pX, float pY, ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Building.InterfaceCallback pCallback) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
	}

	@Override
	public DialogFragment buildDialog(Context context) {
		CardDialog dialog = new CardDialog();

		GameModel game = ApiConfig.getApi(context.getApplicationContext()).getCurrentGame();
		// The role is matched against the DOCTOR entry's ordinal in Constants.ArchetypeIds.
		if (game.getRole() == Constants.ArchetypeIds.DOCTOR.ordinal()) {
			if (game.isDay()) {
				// The day branch and the branch for other roles build the same card, so only a
				// doctor at night sees the vote.
				dialog.addMessageCard(R.drawable.ic_hospital, R.string.doctor_description, R.string.hospital_title, 0);
			} else {
				dialog.addVoteCard(R.drawable.ic_hospital, Constants.Action.DOCTOR_VOTE, R.string.hospital_title, R.string.hospital_subtitle);
			}
		} else {
			dialog.addMessageCard(R.drawable.ic_hospital, R.string.doctor_description, R.string.hospital_title, 0);
		}

		return dialog;
	}
}
