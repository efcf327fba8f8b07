/*
 * Asks the user to join a game and passes the game id from its arguments to the hosting activity
 * when they tap join; cancel just closes it.
 */
package com.quanovex.mafia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quanovex.mafia.R;

public class GameDetailDialog
extends DialogFragment {
   /**
    * Argument key the caller sets to a long game id before showing the dialog.
    */
   public static final String GAME_ID_TAG = "game_id";
   private long mGameId;
   private JoinGameListener mListener;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      if (this.getArguments() != null) {
         // Without arguments mGameId stays 0.
         this.mGameId = this.getArguments().getLong(GAME_ID_TAG);
      }
      // The hosting activity must implement JoinGameListener, or this cast throws a
      // ClassCastException.
      this.mListener = (JoinGameListener)this.getActivity();
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
      builder.setPositiveButton(R.string.dialog_game_detail_join, new DialogInterface.OnClickListener(){

         @Override
         public void onClick(DialogInterface dialog, int which) {
            mListener.onJoinGame(mGameId);
            dismiss();
         }
      });
      builder.setNegativeButton(R.string.dialog_game_detail_cancel, null);
      return builder.create();
   }

   public static interface JoinGameListener {
      public void onJoinGame(long gameId);
   }

}
