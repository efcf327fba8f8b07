/*
 * Builds a dialog holding a single log card with the library title and subtitle. It does not read
 * the game state, so every player and phase gets the same dialog.
 */
package com.quanovex.mafia.entity.building;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.quanovex.mafia.R;
import com.quanovex.mafia.dialog.CardDialog;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Library extends Building {
	public Library(float pX, float pY, ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Building.InterfaceCallback pCallback) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pCallback);
	}

	@Override
	public DialogFragment buildDialog(Context context) {
		CardDialog dialog = new CardDialog();
		// The log card takes only an icon, a title and a subtitle; it is given no audience, vote
		// action or cache.
		dialog.addLogCard(R.drawable.ic_library, R.string.library_title, R.string.library_subtitle);
		return dialog;
	}
}
