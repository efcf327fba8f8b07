/*
 * Shows a role card with an icon, name and description, and optionally a counter the user can step
 * between 0 and a maximum. setContentData must be called before the dialog is created, since
 * onCreateDialog reads the stored resources and limits. An mMax of -1 hides the counter and leaves
 * the dialog with no OK or Cancel buttons. The plus and minus buttons share one click handler that
 * moves mCounter and re-enables the buttons, and OK reports the final count to the confirm
 * listener.
 */
package com.quanovex.mafia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanovex.mafia.R;

public class ArchetypeDialog
extends BaseDialog
implements View.OnClickListener {
   private ImageButton mDecrementButton;
   private TextView mCountTextView;
   private ImageButton mIncrementButton;
   /**
    * -1 means no counter; any other value is the inclusive upper bound for mCounter.
    */
   private int mMax = -1;
   private int mCounter;
   private int mImageResource;
   private int mTitleResource;
   private ArchetypeConfirmListener mListener;

   public void setConfirmListener(ArchetypeConfirmListener listener) {
      this.mListener = listener;
   }

   /**
    * Stores raw values without clamping; a count above max would show with the plus button
    * disabled but the minus button enabled.
    */
   public void setContentData(int imageResource, int nameResource, int descResource, int max, int count) {
      this.mImageResource = imageResource;
      this.mTitleResource = nameResource;
      this.mDescriptionResource = descResource;
      this.mMax = max;
      this.mCounter = count;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
      View dialogContentView = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_archetype_content, null);
      if (this.mMax == -1) {
         dialogContentView.findViewById(R.id.dialog_archetype_counter).setVisibility(View.GONE);
      } else {
         this.mIncrementButton = (ImageButton)dialogContentView.findViewById(R.id.dialog_archetype_increment);
         this.mDecrementButton = (ImageButton)dialogContentView.findViewById(R.id.dialog_archetype_decrement);
         this.mCountTextView = (TextView)dialogContentView.findViewById(R.id.dialog_archetype_count_view);
         this.mIncrementButton.setOnClickListener(this);
         // Initial button states follow the same bounds as onClick: plus is off at max and minus
         // is off at zero. Example: max 3 and count 0 show 0 with only plus enabled.
         this.mIncrementButton.setEnabled(this.mCounter < this.mMax);
         this.mDecrementButton.setOnClickListener(this);
         this.mDecrementButton.setEnabled(this.mCounter > 0);
         this.mCountTextView.setText(Integer.toString(this.mCounter));
         builder.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
               // The listener is optional; without one, OK just closes the dialog.
               if (mListener != null) {
                  mListener.onConfirmCount(mCounter);
               }
               dismiss();
            }
         });
      }
      TextView text = (TextView)dialogContentView.findViewById(android.R.id.text1);
      text.setText(this.mDescriptionResource);
      TextView title = (TextView)dialogContentView.findViewById(R.id.title);
      // Both values are 60dp in pixels. For example, density 2.0 gives a 120x120 px icon.
      int height = (int)(60.0f * this.getResources().getDisplayMetrics().density);
      int width = (int)(60.0f * this.getResources().getDisplayMetrics().density);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inDither = false;
      options.inScaled = false;
      // inScaled false decodes the image at its stored pixel size, which is then scaled once to
      // the exact target size below.
      Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), this.mImageResource, options);
      bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
      title.setText(this.mTitleResource);
      title.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.getResources(), bitmap), null, null, null);
      builder.setView(dialogContentView);
      return builder.create();
   }

   @Override
   public void onClick(View v) {
      // Any view other than the plus button counts as minus, so only the two counter buttons may
      // use this listener.
      boolean increment = v.getId() == R.id.dialog_archetype_increment;
      if (increment) {
         ++this.mCounter;
      } else {
         --this.mCounter;
      }
      // Only the limit on the side that moved can be reached, so the opposite button is simply
      // enabled again. Example with max 2: from 1, plus gives 2 and disables plus; minus then
      // gives 1 and re-enables plus.
      if (increment) {
         this.mIncrementButton.setEnabled(this.mCounter < this.mMax);
         this.mDecrementButton.setEnabled(true);
      } else {
         this.mDecrementButton.setEnabled(this.mCounter > 0);
         this.mIncrementButton.setEnabled(true);
      }
      this.mCountTextView.setText(Integer.toString(this.mCounter));
   }

   public static interface ArchetypeConfirmListener {
      public void onConfirmCount(int count);
   }

}
