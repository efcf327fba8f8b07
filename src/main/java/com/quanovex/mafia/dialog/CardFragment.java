/*
 * Base for the cards shown in a CardDialog. It wraps the subclass's own view, from getCardView, in
 * a shared frame with a title, an optional subtitle, an icon and a progress spinner. Title,
 * subtitle and image are plain resource ids that must be set before the view is created; 0 leaves
 * each one unset.
 */
package com.quanovex.mafia.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanovex.mafia.R;

public abstract class CardFragment
extends Fragment {
   private int title;
   private int subtitle;
   private ProgressBar spinner;
   private int image;

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.card_dialog_card_layout, container, false);
      TextView titleTV = (TextView)root.findViewById(R.id.title);
      TextView subtitleTV = (TextView)root.findViewById(R.id.subtitle);
      this.spinner = (ProgressBar)root.findViewById(R.id.progressBar1);
      if (this.title != 0) {
         titleTV.setText(this.title);
      }
      // With no subtitle the row is hidden, whereas a missing title or image only keeps the
      // layout's default.
      if (this.subtitle != 0) {
         subtitleTV.setText(this.subtitle);
      } else {
         subtitleTV.setVisibility(View.GONE);
      }
      if (this.image != 0) {
         ImageView image = (ImageView)root.findViewById(android.R.id.icon);
         image.setImageResource(this.image);
      }
      FrameLayout content = (FrameLayout)root.findViewById(R.id.content);
      // getCardView runs on every view creation, so subclasses return a fresh view each time.
      content.addView(this.getCardView(inflater));
      return root;
   }

   public void setTitle(int title) {
      this.title = title;
   }

   public void setSubTitle(int subtitle) {
      this.subtitle = subtitle;
   }

   public void setImage(int image) {
      this.image = image;
   }

   protected abstract View getCardView(LayoutInflater inflater);

   /**
    * spinner is assigned in onCreateView, so these only work after the view exists.
    */
   public void setProgressIndicator() {
      this.spinner.setVisibility(View.VISIBLE);
   }

   public void removeProgressIndicator() {
      this.spinner.setVisibility(View.GONE);
   }

   /**
    * Adds a fixed entry so the saved state bundle is never empty when it is passed on.
    */
   public void onSaveInstanceState(Bundle outState) {
      outState.putString("ISSUE_19211_WORKAROUND", "ISSUE_19211_VALUE");
      super.onSaveInstanceState(outState);
   }

}
