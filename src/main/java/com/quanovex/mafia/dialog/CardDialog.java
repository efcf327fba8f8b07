/*
 * Shows a swipeable pager of cards, each a CardFragment, in a titleless dialog. Callers build the
 * dialog, add cards through the add methods, then show it. The adapter reads mPages directly, so
 * the order of the adds is the page order, and cards must be added before the view is created.
 * Each typed add method creates the fragment, applies any non-zero title, subtitle and image,
 * appends it and returns it so the caller can feed it data. dismissDialog lets a card close the
 * dialog through the PagerCallback interface.
 */
package com.quanovex.mafia.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanovex.mafia.R;
import com.quanovex.mafia.fragment.ChatFragment;
import com.quanovex.mafia.fragment.LogFragment;
import com.quanovex.mafia.fragment.MessageFragment;
import com.quanovex.mafia.fragment.VoteFragment;
import com.quanovex.mafia.util.Constants;
import com.quanovex.mafia.util.PagerCallback;

import java.util.ArrayList;
import java.util.List;

public class CardDialog
extends DialogFragment
implements PagerCallback {
   /**
    * Pages live only in memory. A recreated instance starts with an empty list because nothing
    * puts them in arguments or saved state, so it closes itself in onCreate.
    */
   private final List<CardFragment> mPages = new ArrayList<>();
   private ContextThemeWrapper mContext;

   public void onCreate(Bundle savedInstanceState) {
      this.mContext = new ContextThemeWrapper(this.getActivity(), R.style.CardDialog);
      super.onCreate(savedInstanceState);
      // setStyle must run before the dialog is created, so onCreate is the place for it.
      this.setStyle(STYLE_NO_TITLE, R.style.CardDialog);
      // Without its cards a recreated dialog would show an empty pager; the building that opened
      // it opens a new one when tapped again.
      if (this.mPages.isEmpty()) {
         this.dismissAllowingStateLoss();
      }
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.card_dialog_layout, container, false);
      ViewPager pager = (ViewPager)root.findViewById(R.id.pager);
      pager.setPageMargin(this.mContext.getResources().getDimensionPixelOffset(R.dimen.page_margin));
      // The child fragment manager ties the card fragments to this dialog's lifecycle rather than
      // the activity's.
      pager.setAdapter(new PagerAdapter(this.getChildFragmentManager()));
      return root;
   }

   /**
    * Appends in call order; duplicates are not checked, so adding the same fragment twice puts it
    * at two positions.
    */
   public void addCard(CardFragment fragment) {
      this.mPages.add(fragment);
   }

   public VoteFragment addVoteCard(int image, Constants.Action action, int title, int subTitle) {
      VoteFragment fragment = this.createVoteCard(image, action, title, subTitle);
      this.addCard(fragment);
      return fragment;
   }

   /**
    * A value of 0 for title, subtitle or image leaves that field unset on the card, the same rule
    * the other add methods use.
    */
   private VoteFragment createVoteCard(int image, Constants.Action action, int title, int subTitle) {
      VoteFragment fragment = VoteFragment.instantiate(action);
      if (title != 0) {
         fragment.setTitle(title);
      }
      if (subTitle != 0) {
         fragment.setSubTitle(subTitle);
      }
      if (image != 0) {
         fragment.setImage(image);
      }
      return fragment;
   }

   public ChatFragment addChatCard(int image, Constants.Audience audience, boolean userCanChat, int title, int subTitle) {
      ChatFragment fragment = ChatFragment.instantiate(audience, userCanChat);
      if (title != 0) {
         fragment.setTitle(title);
      }
      if (subTitle != 0) {
         fragment.setSubTitle(subTitle);
      }
      if (image != 0) {
         fragment.setImage(image);
      }
      this.addCard(fragment);
      return fragment;
   }

   /**
    * Returns nothing, so the caller keeps no handle to a message card.
    */
   public void addMessageCard(int image, int message, int title, int subTitle) {
      MessageFragment messageFragment = MessageFragment.instantiate(message);
      if (title != 0) {
         messageFragment.setTitle(title);
      }
      if (subTitle != 0) {
         messageFragment.setSubTitle(subTitle);
      }
      if (image != 0) {
         messageFragment.setImage(image);
      }
      this.addCard(messageFragment);
   }

   public LogFragment addLogCard(int image, int title, int subTitle) {
      LogFragment fragment = new LogFragment();
      if (title != 0) {
         fragment.setTitle(title);
      }
      if (subTitle != 0) {
         fragment.setSubTitle(subTitle);
      }
      if (image != 0) {
         fragment.setImage(image);
      }
      this.addCard(fragment);
      return fragment;
   }

   @Override
   public void dismissDialog() {
      this.dismiss();
   }

   /**
    * getItem returns the stored instance itself rather than a new one, so each position maps to
    * the card added at that index.
    */
   private class PagerAdapter
   extends FragmentPagerAdapter {
      public PagerAdapter(FragmentManager fm) {
         super(fm);
      }

      public Fragment getItem(int pos) {
         return mPages.get(pos);
      }

      public int getCount() {
         return mPages.size();
      }

      public CharSequence getPageTitle(int position) {
         return mPages.get(position).toString();
      }
   }

   /**
    * Plain holder for one value of any type, with no thread or lifecycle handling; it starts as
    * null.
    */
   public static class CardCache<T> {
      T data;

      public void setData(T data) {
         this.data = data;
      }

      public T getData() {
         return this.data;
      }
   }

}
