/*
 * Base for dialog fragments that share a Holo light dialog theme and an optional title and
 * subtitle. onCreate builds the themed context and inflater before super.onCreate, so subclasses
 * can use mContext and mInflater from onCreateDialog on. createTitleView fills a title layout from
 * the stored resource ids.
 */
package com.quanovex.mafia.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quanovex.mafia.R;

public class BaseDialog
extends DialogFragment {
   protected int mTitleResource;
   protected int mSubtitleResource;
   protected int mDescriptionResource;
   protected ContextThemeWrapper mContext;
   protected LayoutInflater mInflater;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      this.mContext = new ContextThemeWrapper(this.getActivity(), android.R.style.Theme_Holo_Light_Dialog);
      this.mInflater = LayoutInflater.from(this.mContext);
      super.onCreate(savedInstanceState);
   }

   public void setTitle(int title) {
      this.mTitleResource = title;
   }

   public void setSubtitle(int subtitle) {
      this.mSubtitleResource = subtitle;
   }

   public View createTitleView(LayoutInflater inflater) {
      View titleView = inflater.inflate(R.layout.dialog_building_title, null);
      TextView title = (TextView)titleView.findViewById(R.id.title);
      TextView subtitle = (TextView)titleView.findViewById(R.id.subtitle);
      // An id of 0 means not set, so the layout's own text stays in place.
      if (this.mTitleResource != 0) {
         title.setText(this.mTitleResource);
      }
      if (this.mSubtitleResource != 0) {
         subtitle.setText(this.mSubtitleResource);
      }
      return titleView;
   }
}
