/*
 * Lets the player pick one account from a list and sends the chosen vote for the current game. The
 * caller sets the options, action and title before showing it. A non-zero description replaces the
 * list and buttons with a plain message. Picking an item stores its id, OK sends it with the
 * action through the api, and the reply or error is shown as a toast.
 */
package com.quanovex.mafia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.SuccessModel;

import java.util.List;

public class VoteDialog
extends BaseDialog
implements DialogInterface.OnClickListener,
Response.Listener<SuccessModel>,
Response.ErrorListener {
   private List<AccountModel> mOptions;
   private int mAction;
   /**
    * -1 means nothing has been picked yet; only a list click sets a real id.
    */
   private long mSelectedId = -1;

   public void setOptions(List<AccountModel> options) {
      this.mOptions = options;
   }

   public void setAction(int action) {
      this.mAction = action;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
      // ArrayAdapter shows each account through its toString.
      ArrayAdapter<AccountModel> adapter = new ArrayAdapter<AccountModel>(this.mContext, android.R.layout.select_dialog_singlechoice, this.mOptions);
      builder.setTitle(this.mTitleResource);
      if (this.mDescriptionResource == 0) {
         // A checked item of -1 starts with no row selected, matching mSelectedId.
         builder.setSingleChoiceItems(adapter, -1, this).setNegativeButton(android.R.string.cancel, this).setPositiveButton(android.R.string.ok, this);
      } else {
         builder.setMessage(this.mDescriptionResource);
      }
      return builder.create();
   }

   public void onClick(DialogInterface dialog, int which) {
      switch (which) {
         // List clicks pass the item index, which is 0 or more.
         case DialogInterface.BUTTON_NEGATIVE: {
            this.dismiss();
            break;
         }
         case DialogInterface.BUTTON_POSITIVE: {
            if (this.mSelectedId == -1) {
               Toast.makeText(this.mContext, "Select a player to vote!", Toast.LENGTH_SHORT).show();
               break;
            }
            MafiaApi api = ApiConfig.getApi(this.mContext.getApplicationContext());
            // The dialog passes itself as both listeners, so the result is handled by onResponse
            // or onErrorResponse.
            api.getCurrentGame().performAction(api, this, this, this.mSelectedId, this.mAction);
            break;
         }
         default: {
            // Example: tapping the third row gives which 2, so the id of mOptions.get(2) is
            // stored.
            this.mSelectedId = this.mOptions.get(which).getId();
         }
      }
   }

   public void onErrorResponse(VolleyError error) {
      Toast.makeText(this.mContext, error.toString(), Toast.LENGTH_LONG).show();
   }

   /**
    * An invalid response shows the server's error text, and a valid but unsuccessful one shows a
    * generic message.
    */
   public void onResponse(SuccessModel response) {
      if (response.isValid()) {
         if (!response.isSuccessful()) {
            Toast.makeText(this.mContext, "Unable to vote.", Toast.LENGTH_SHORT).show();
         }
      } else {
         Toast.makeText(this.mContext, response.getErrorMessage(), Toast.LENGTH_LONG).show();
      }
   }
}
