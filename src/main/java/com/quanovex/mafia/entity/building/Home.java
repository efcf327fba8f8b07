/*
 * Builds a dialog holding a single house description card. It does not read the current game, so
 * every player in every phase sees the same card.
 */
package com.quanovex.mafia.entity.building;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.quanovex.mafia.R;
import com.quanovex.mafia.dialog.CardDialog;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Home extends Building {
	public Home(float pX, float pY, ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Building.InterfaceCallback pCallback) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
	}

	@Override
	public DialogFragment buildDialog(Context context) {
		CardDialog dialog = new CardDialog();
		// The trailing 0 is passed where the role buildings pass a subtitle resource or 0.
		dialog.addMessageCard(R.drawable.ic_house, R.string.house_description, R.string.house_title, 0);
		return dialog;
	};

}
