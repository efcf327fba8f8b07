/*
 * Checks the friend list, player search and friend toggling, reading the server's own friend list
 * through friendsOf after each click. Screens open from the profileOf intents taken from
 * ProfileTest, and ProfileTest.row reads their rows. Each row's button1 toggles friendship between
 * the signed-in account and that row's player.
 */
package com.quanovex.mafia;

import static com.quanovex.mafia.ProfileTest.profileOf;
import static com.quanovex.mafia.ProfileTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FriendsTest extends AppTest {

	/**
	 * Fetches the raw friends text for an account straight from the server; the tests check
	 * whether it contains a name.
	 */
	private String friendsOf(long id) {
		return server.call(id, "GET", "social/friends");
	}

	/**
	 * Typing sets off the search, so the helper waits for the list view and then for at least one
	 * result.
	 */
	private static ListView results(SearchActivity search, String query) throws Exception {
		((EditText) search.findViewById(R.id.input)).setText(query);
		await(() -> search.findViewById(android.R.id.list) != null);
		ListView list = search.findViewById(android.R.id.list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void listsFriendsRemovesAndAddsOneThenSearchesAndBefriends() throws Exception {
		AccountModel me = loginAs(uniqueName("fay"));
		String bud = uniqueName("bud"), zed = uniqueName("zed");
		// createAccount returns the new id, which becomes the logged-in player's friend.
		server.addFriend(me.getId(), server.createAccount(bud, "pw"));
		server.createAccount(zed, "pw");

		FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class, profileOf(me.getId())).setup().get();
		// Waits for both the row and the count label to show one friend.
		await(() -> list.getListAdapter().getCount() == 1 && "1".equals(text(list.getWindow().getDecorView(), R.id.friend_list_count)));
		View row = row(list.getListView(), 0);
		assertEquals(bud, text(row, R.id.username));
		// The same row's button removes the friend and then adds them back, with a wait on the
		// server between the two clicks.
		row.findViewById(android.R.id.button1).performClick();
		await(() -> !friendsOf(me.getId()).contains(bud));
		row.findViewById(android.R.id.button1).performClick();
		await(() -> friendsOf(me.getId()).contains(bud));

		list.findViewById(R.id.add).performClick();
		// The add button opens SearchActivity, which is built from the captured intent.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		View found = row(results(search, zed), 0);
		assertEquals(zed, text(found, R.id.username));
		found.findViewById(android.R.id.button1).performClick();
		await(() -> friendsOf(me.getId()).contains(zed));
	}

	@Test
	public void aPlayersFriendsShowMineAsFriendsAndMyRowWithoutAButtonAndOpenTheirProfiles() throws Exception {
		AccountModel me = loginAs(uniqueName("ida"));
		String pal = uniqueName("pal"), both = uniqueName("both");
		long palId = server.createAccount(pal, "pw"), bothId = server.createAccount(both, "pw");
		server.addFriend(palId, me.getId());
		server.addFriend(palId, bothId);
		server.addFriend(me.getId(), bothId);

		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileOf(palId)).setup().get();
		await(() -> pal.equals(text(profile.getWindow().getDecorView(), R.id.profile_name)));
		byText(profile.getWindow().getDecorView(), "Friends").performClick();
		Intent next = shadowOf(profile).getNextStartedActivity();
		// The Friends button passes pal's id under PLAYER_KEY, so the list shows pal's friends,
		// not mine.
		assertEquals(palId, next.getLongExtra(Constants.PLAYER_KEY, 0));
		ActivityController<FriendListActivity> shown = Robolectric.buildActivity(FriendListActivity.class, next).setup();
		await(() -> shown.get().getListAdapter().getCount() == 2);
		shown.recreate(); // rotated: still the same player's friends
		FriendListActivity list = shown.get();
		await(() -> list.getListAdapter().getCount() == 2 && "2".equals(text(list.getWindow().getDecorView(), R.id.friend_list_count)));

		// The row for the signed-in player has its button hidden.
		assertEquals(View.GONE, row(list.getListView(), 0).findViewById(android.R.id.button1).getVisibility());
		View mutual = row(list.getListView(), 1);
		assertEquals(both, text(mutual, R.id.username));
		mutual.findViewById(android.R.id.button1).performClick(); // already my friend: removes it from mine only
		await(() -> !friendsOf(me.getId()).contains(both));
		// Pal's friendship with both is left as it was.
		assertTrue(friendsOf(palId).contains(both));

		// Clicking the row itself, not its button, opens that player's profile under PLAYER_KEY.
		mutual.performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(bothId, opened.getLongExtra(Constants.PLAYER_KEY, 0));
	}

	@Test
	public void searchShowsAFriendAsSuchAndItsButtonTogglesTheFriendship() throws Exception {
		AccountModel me = loginAs(uniqueName("sue"));
		String kin = uniqueName("kin");
		server.addFriend(me.getId(), server.createAccount(kin, "pw"));

		// Built without an intent and recreated before use, so the search must still work after
		// recreation.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().recreate().get();
		View found = row(results(search, kin), 0);
		// The kin row's button first removes the existing friendship, then a second click restores
		// it.
		found.findViewById(android.R.id.button1).performClick();
		await(() -> !friendsOf(me.getId()).contains(kin));
		found.findViewById(android.R.id.button1).performClick();
		await(() -> friendsOf(me.getId()).contains(kin));
	}
}
