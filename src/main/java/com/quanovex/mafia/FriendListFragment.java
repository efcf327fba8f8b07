/*
 * A list fragment that adds nothing to ListFragment.
 */
package com.quanovex.mafia;

import android.app.ListFragment;

public class FriendListFragment extends ListFragment {
}
