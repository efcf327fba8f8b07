/*
 * Shows an alert whose title and message are string resources with the given name formatted in; it
 * adds no buttons of its own.
 */
package com.quanovex.mafia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.quanovex.mafia.R;

public class ShareDialog
extends DialogFragment {
   private static final String NAME_KEY = "name";

   /**
    * Use this factory: onCreateDialog reads the name from the arguments it sets and has no
    * fallback if they are missing.
    */
   public static DialogFragment newInstance(String name) {
      Bundle args = new Bundle();
      args.putString(NAME_KEY, name);
      DialogFragment fragment = new ShareDialog();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      ContextThemeWrapper context = new ContextThemeWrapper(this.getActivity(), android.R.style.Theme_Holo_Light);
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      String name = this.getArguments().getString(NAME_KEY);
      String title = this.getString(R.string.app_not_found_title);
      String message = this.getString(R.string.app_not_found_message);
      builder.setTitle(String.format(title, name)).setMessage(String.format(message, name));
      return builder.create();
   }
}
