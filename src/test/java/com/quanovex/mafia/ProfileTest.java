/*
 * Tests the profile screen, the profile editor and logging out against the test server. Profile
 * tests check the shown name, real name, win and loss count, and an event feed that loads in
 * pages; row forces list layout so that rows exist to inspect. Editor tests drive the avatar
 * flippers and name fields and check what is saved, both in the app's account and on the server.
 * Other tests cover errors shown as toasts, screens that send a visitor without an account to
 * login, and a logout that must be confirmed and removes the saved login.
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.EditText;
import android.widget.ListView;

import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

	static Intent profileOf(long id) {
		// The screens read the player to show from this extra.
		return new Intent().putExtra(Constants.PLAYER_KEY, id);
	}

	/** Scrolls the list to the row and lays it out, as drawing the screen does; returns the row. */
	static View row(ListView list, int position) {
		// A ListView creates child views only during layout, so selecting a position alone gives
		// nothing to read; the fixed 480 by 800 pass lays out the rows around the selection.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Child indexes count from the first visible row, so position 19 with row 5 first visible
		// is child 14; a row outside the laid-out window gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) a.findViewById(id).performClick();
	}

	@Test
	public void showsNamesWinsLossesAndPagesThroughTheEventFeed() throws Exception {
		String name = uniqueName("pat");
		long pat = server.createAccount(name, "pw");
		server.call(pat, "POST", "account/edit", "username", name, "realname", "Pat Real", "image", "1:2:0");
		// Twenty-five plain events plus the game won below make 26 feed entries, more than the
		// first page of 20 shows.
		for (int i = 1; i <= 25; i++) server.addEvent(pat, "Joined game " + i);
		// A one-slot game with role 1, ended with pat named, gives the win shown as "Won a game as
		// Villager" and the 1/0 count.
		server.endGame(server.createGame(pat, "g", 180, false, 1), pat);
		loginAs(uniqueName("viewer"));

		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileOf(pat)).setup().get();
		ListView feed = profile.findViewById(R.id.profile_activity_feed);
		await(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 20);
		assertEquals(name, text(profile.getWindow().getDecorView(), R.id.profile_name));
		assertEquals("Pat Real", text(profile.getWindow().getDecorView(), R.id.profile_real_name));
		assertEquals("1/0\nW/L", text(profile.getWindow().getDecorView(), R.id.profile_wins_losses));

		// The newest entry, the win, comes first; plain events show no coin icon.
		View won = row(feed, 0), plain = row(feed, 1);
		assertEquals("Won a game as Villager", text(won, android.R.id.text1));
		assertEquals("+2", text(won, R.id.coins));
		assertEquals(View.VISIBLE, won.findViewById(R.id.coin).getVisibility());
		assertEquals("Joined game 25", text(plain, android.R.id.text1));
		assertEquals(View.GONE, plain.findViewById(R.id.coin).getVisibility());

		server.setDown(true); // the second page fails once, then comes when asked for again
		// Laying out row 19, the last one loaded, triggers the request for the next page.
		row(feed, 19);
		await(() -> ShadowToast.getLatestToast() != null);
		server.setDown(false);
		// Scrolling away and back to the end asks again, this time with an answer, giving 20 + 6 =
		// 26 entries.
		row(feed, 0);
		row(feed, 19);
		await(() -> feed.getAdapter().getCount() == 26);
		// The last row holds the oldest event.
		assertEquals("Joined game 1", text(row(feed, 25), android.R.id.text1));
	}

	@Test
	public void onlyMyOwnAvatarOpensTheEditorAndMyProfileRefreshesOnReturn() throws Exception {
		AccountModel me = loginAs(uniqueName("own"));
		ActivityController<ProfileActivity> mine =
				Robolectric.buildActivity(ProfileActivity.class, profileOf(me.getId())).setup();
		View screen = mine.get().getWindow().getDecorView();
		await(() -> me.getName().equals(text(screen, R.id.profile_name)));
		// Tapping your own avatar opens the editor.
		screen.findViewById(R.id.profile_avatar).performClick();
		assertEquals(EditProfileActivity.class.getName(), started(mine.get()));

		String renamed = uniqueName("renamed");
		// The rename is made on the server while the screen sits open, so only a reload on
		// returning can show it.
		server.call(me.getId(), "POST", "account/edit", "username", renamed, "realname", "", "image", "0:0:0");
		// Stepping through pause, stop, restart, start and resume acts as leaving the screen and
		// coming back to it.
		mine.pause().stop().restart().start().resume();
		await(() -> renamed.equals(text(screen, R.id.profile_name)));

		ProfileActivity other = Robolectric.buildActivity(ProfileActivity.class,
				profileOf(server.createAccount(uniqueName("other"), "pw"))).setup().get();
		await(() -> text(other.getWindow().getDecorView(), R.id.profile_name).length() > 0);
		// Another player's avatar is disabled, so it can't open the editor.
		assertFalse(other.findViewById(R.id.profile_avatar).isEnabled());
	}

	@Test
	public void anUnknownPlayerShowsTheServersError() throws Exception {
		loginAs(uniqueName("lost"));
		// No account has this id, and the server's error text is shown as it stands.
		Robolectric.buildActivity(ProfileActivity.class, profileOf(999999)).setup();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No such player", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAnAccountOrAPlayerTheScreensSendYouToLogin() throws Exception {
		String login = LoginActivity.class.getName();
		assertEquals(login, started(Robolectric.buildActivity(ProfileActivity.class, profileOf(5)).setup().get()));
		assertEquals(login, started(Robolectric.buildActivity(EditProfileActivity.class).setup().get()));
		assertEquals(login, started(Robolectric.buildActivity(FriendListActivity.class, profileOf(5)).setup().get()));
		assertEquals(login, started(Robolectric.buildActivity(SearchActivity.class).setup().get()));
		loginAs(uniqueName("nobody"));
		// Even when logged in, player id 0 counts as no player and sends the user to login.
		assertEquals(login, started(Robolectric.buildActivity(ProfileActivity.class, profileOf(0)).setup().get()));
	}

	@Test
	public void editsNamesAndAvatarWithTheArrowsAndSaves() throws Exception {
		AccountModel me = loginAs(uniqueName("ed"));
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		AdapterViewFlipper face = edit.findViewById(R.id.customize_avatar_face_flipper);
		await(() -> face.getAdapter() != null);
		assertEquals(me.getName(), text(edit.getWindow().getDecorView(), R.id.edit_profile_username));

		// Net moves from position 0: face +2, shirt +1, accessory +1, so the saved image is 2, 1,
		// 1.
		click(edit, R.id.customize_avatar_face_right, 3);
		click(edit, R.id.customize_avatar_face_left, 1);
		click(edit, R.id.customize_avatar_shirt_right, 2);
		click(edit, R.id.customize_avatar_shirt_left, 1);
		click(edit, R.id.customize_avatar_accessory_right, 2);
		click(edit, R.id.customize_avatar_accessory_left, 1);
		String renamed = uniqueName("edna");
		((EditText) edit.findViewById(R.id.edit_profile_username)).setText(renamed);
		((EditText) edit.findViewById(R.id.edit_profile_real_name)).setText("Edna Real");
		byText(edit.getWindow().getDecorView(), "Save").performClick();
		await(edit::isFinishing);

		assertEquals(renamed, api.getAccount().getName());
		assertEquals("Edna Real", api.getAccount().getRealName());
		// Both the app's account and the server hold the new parts.
		assertArrayEquals(new int[] {2, 1, 1}, api.getAccount().getImageComponents());
		String saved = server.call(me.getId(), "GET", "social/player/" + me.getId());
		assertTrue(saved, saved.contains("\"Name\":\"" + renamed + "\",\"RealName\":\"Edna Real\"")
				&& saved.contains("\"Image\":[2,1,1]"));
	}

	@Test
	public void offersOnlyOwnedAvatarPartsWithTheCurrentOnesSelected() throws Exception {
		String name = uniqueName("cos");
		long id = server.createAccount(name, "pw");
		server.grantUnlock(id, "unlock_costume_mafia");
		server.call(id, "POST", "account/edit", "username", name, "realname", "", "image", "9:14:6");
		loginAs(name);
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		AdapterViewFlipper face = edit.findViewById(R.id.customize_avatar_face_flipper);
		AdapterViewFlipper shirt = edit.findViewById(R.id.customize_avatar_shirt_flipper);
		AdapterViewFlipper accessory = edit.findViewById(R.id.customize_avatar_accessory_flipper);
		await(() -> accessory.getAdapter() != null);
		// the free parts (7 faces, 8 shirts, 3 accessories) and the mafia costume's one of each, selected
		assertEquals(8, face.getAdapter().getCount());
		assertEquals(9, shirt.getAdapter().getCount());
		assertEquals(4, accessory.getAdapter().getCount());
		// The current parts are the costume's, last in each list at positions 7, 8 and 3.
		assertEquals(7, face.getDisplayedChild());
		assertEquals(8, shirt.getDisplayedChild());
		assertEquals(3, accessory.getDisplayedChild());

		byText(edit.getWindow().getDecorView(), "Save").performClick();
		await(edit::isFinishing);
		// Saving with no changes turns the selected positions back into the same image string.
		assertEquals("9:14:6", server.lastForm("account/edit").get("image"));
	}

	@Test
	public void withoutItsWalletTheEditorHasNothingToSave() throws Exception {
		loginAs(uniqueName("early"));
		// With the server down the editor can't load its wallet, and the wait ends on the
		// resulting toast.
		server.setDown(true);
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		await(() -> ShadowToast.getLatestToast() != null);
		byText(edit.getWindow().getDecorView(), "Save").performClick();
		// Save does nothing without the wallet, so the screen stays open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aTakenNameIsRefusedAndTheScreenStaysOpen() throws Exception {
		String taken = uniqueName("taken");
		server.createAccount(taken, "pw");
		AccountModel me = loginAs(uniqueName("late"));
		String mine = me.getName();
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		await(() -> ((AdapterViewFlipper) edit.findViewById(R.id.customize_avatar_face_flipper)).getAdapter() != null);
		((EditText) edit.findViewById(R.id.edit_profile_username)).setText(taken);
		byText(edit.getWindow().getDecorView(), "Save").performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		// The server refuses the taken name, the screen stays open and the app keeps the old name.
		assertEquals("That name is taken", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(mine, api.getAccount().getName());
	}

	@Test
	public void logsOutOnlyWhenConfirmedAndTheLoginScreenForgetsTheSavedLogin() throws Exception {
		loginAs(uniqueName("first"));
		Robolectric.buildActivity(HomeActivity.class).setup(); // the first launch registers the device
		// The registration gives the account a token, which is kept for the comparisons below.
		await(() -> api.getAccount().getToken() != null);
		String token = api.getAccount().getToken();
		api.setAccount(null); // a second launch, for another account on the same install

		String name = uniqueName("leo");
		server.createAccount(name, "pw");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText("pw");
		login.findViewById(R.id.login_submit).performClick();
		await(() -> api.getAccount() != null);
		Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		// After the second login and home launch, the new account must carry the token from the
		// first.
		await(() -> token.equals(api.getAccount().getToken()));

		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		AdapterViewFlipper face = edit.findViewById(R.id.customize_avatar_face_flipper);
		await(() -> face.getAdapter() != null); // the screen has its wallet
		edit.findViewById(R.id.logout_button).performClick();
		// The negative button cancels: the account stays and nothing is started.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Running the main looper's queued tasks lets the dialog's click handling finish before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(api.getAccount());
		assertNull(shadowOf(edit).getNextStartedActivity());

		edit.findViewById(R.id.logout_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming clears the account and opens login marked as logged out.
		assertNull(api.getAccount());
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("loggedOut", false));
		// The logout request must reach the server with the token taken from the first account.
		await(() -> server.lastForm("auth/logout") != null
				&& token.equals(server.lastForm("auth/logout").get("token")));

		// Unlike a plain relaunch in LoginTest, opening login here, from the logout intent and
		// then from the launcher, must not log back in, because the saved login is gone.
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		Robolectric.buildActivity(LoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		settle();
		assertNull(api.getAccount());
	}
}
