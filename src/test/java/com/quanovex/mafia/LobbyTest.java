/*
 * Drives the game lobby screen against a test server through Robolectric, checking what a player
 * sees and what the server records when joining, leaving, befriending, inviting, starting and
 * reviewing a finished game. Each test first builds accounts and games directly on the server. It
 * then opens the lobby with openLobby, acts on the lobby's views, and reads the server back with
 * numPlayers or raw calls to confirm that each step took effect. Player rows are found by name
 * with row, and the two footer rows are reached by counting back from the end of the adapter.
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class LobbyTest extends AppTest {

	/**
	 * Six role slots, so a game made with them holds six players: the lobby shows "1 / 6 players"
	 * and six archetype views, and an owner plus fill(game, 5) fills it. In the finished game the
	 * player given ROLES[2], value 1, is reported as the VILLAGER.
	 */
	private static final int[] ROLES = {0, 0, 1, 1, 2, 3};

	/** The lobby of a game, opened the way the other screens open it: as the current game. */
	private LobbyActivity openLobby(long gameId) throws Exception {
		refresh(gameId);
		LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
		ListView list = lobby.findViewById(android.R.id.list);
		// Rows arrive only after the lobby fetches the game, so returning earlier would hand the
		// tests an empty list.
		await(() -> list.getChildCount() > 0);
		return lobby;
	}

	/** The list row showing the named player. */
	private static View row(ListView list, String name) {
		// Only rows currently laid out as children are searched; a row with no username view, such
		// as a footer, is skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView user = list.getChildAt(i).findViewById(R.id.username);
			if (user != null && name.contentEquals(user.getText())) return list.getChildAt(i);
		}
		// Failing here rather than returning null makes a missing player a clear assertion failure
		// instead of a NullPointerException at the later click.
		throw new AssertionError("no row for " + name);
	}

	private static String text(LobbyActivity lobby, int id) {
		return ((TextView) lobby.findViewById(id)).getText().toString();
	}

	private static String numPlayers(long as, long game) {
		// The regex pulls the count out of the server's JSON reply. If the field is absent, or the
		// reply spans several lines, the pattern doesn't match and the whole reply comes back, so
		// the comparing assertion fails and shows the body.
		return server.call(as, "GET", "game/" + game).replaceAll(".*\"NumPlayers\":(\\d+).*", "$1");
	}

	private static long[] fill(long game, int n) {
		// Each of the n accounts gets a fresh name and joins straight on the server, so with the
		// owner the game holds n + 1 players.
		long[] ids = new long[n];
		for (int i = 0; i < n; i++) {
			ids[i] = server.createAccount(uniqueName("p"), "pw");
			server.call(ids[i], "POST", "game/" + game + "/join");
		}
		return ids;
	}

	@Test
	public void joinsBefriendsOpensAProfileInvitesAFriendAndLeaves() throws Exception {
		String ownerName = uniqueName("owner"), palName = uniqueName("pal");
		long owner = server.createAccount(ownerName, "pw"), pal = server.createAccount(palName, "pw");
		AccountModel me = loginAs(uniqueName("me"));
		server.addFriend(me.getId(), pal);
		long game = server.createGame(owner, "Lobby game", 360, false, ROLES);
		LobbyActivity lobby = openLobby(game);
		ListView list = lobby.findViewById(android.R.id.list);
		assertEquals("Lobby game", text(lobby, R.id.lobby_game_name));
		assertEquals("1 / 6 players  |  6 minute days", text(lobby, R.id.lobby_game_details));
		assertEquals(6, ((ViewGroup) lobby.findViewById(R.id.lobby_archetype_list)).getChildCount());

		Button action = lobby.findViewById(R.id.lobby_action);
		assertEquals("Join", action.getText().toString());
		// The label flips to Leave at once, before the server has answered the join.
		action.performClick();
		assertEquals("Leave", action.getText().toString());
		action.performClick(); // Leave, tapped before the join's reply, asks to leave
		AlertDialog early = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_leave_game), shadowOf(early).getMessage().toString());
		// Declining keeps the pending join, so the lobby must still end with the player in and the
		// count at 2.
		early.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The two footer rows, invite and role choice, appear only once the join is confirmed.
		await(() -> ShadowToast.showedToast("Joined Lobby game") && list.getFooterViewsCount() == 2);
		assertEquals("Leave", action.getText().toString());
		assertEquals("2", numPlayers(owner, game));

		// The owner row's button sends a friend request; the server's friend list is then polled
		// for the owner's name.
		row(list, ownerName).findViewById(android.R.id.button1).performClick();
		await(() -> server.call(me.getId(), "GET", "social/friends").contains(ownerName));
		row(list, ownerName).performClick();
		Intent profile = shadowOf(lobby).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(owner, profile.getLongExtra(Constants.PLAYER_KEY, 0));

		// The row two from the end is the invite footer; building it through the adapter gives a
		// view to click without scrolling.
		list.getAdapter().getView(list.getCount() - 2, null, list).performClick();
		Intent invite = shadowOf(lobby).getNextStartedActivity();
		assertEquals(FriendListActivity.class.getName(), invite.getComponent().getClassName());
		assertTrue(invite.hasExtra(Constants.INVITE_KEY));
		ActivityController<FriendListActivity> back = Robolectric.buildActivity(FriendListActivity.class, invite).setup();
		FriendListActivity friends = back.get();
		ListView friendRows = friends.getListView();
		// Two rows: the pal added at the start and the owner befriended above.
		await(() -> friendRows.getChildCount() == 2);
		View ownerButton = row(friendRows, ownerName).findViewById(android.R.id.button1);
		// A zero tag marks a friend who already plays in this game.
		assertEquals(0L, ownerButton.getTag()); // already in the game: nothing to invite
		row(friendRows, palName).findViewById(android.R.id.button1).performClick();
		// The invite is checked from the pal's side, through the pal's own view of the game.
		await(() -> server.call(pal, "GET", "game/me").contains("\"Invitee\":" + pal));
		settle();
		back.pause().stop().destroy();

		action.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_leave_game), shadowOf(confirm).getMessage().toString());
		// Only the positive button leaves: the lobby then finishes, the app drops its current game
		// and the server count goes back to 1.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(lobby::isFinishing);
		assertTrue(ShadowToast.showedToast("Left game Lobby game"));
		assertNull(api.getCurrentGame());
		assertEquals("1", numPlayers(owner, game));
	}

	@Test
	public void theOwnerIsWarnedWhenLeavingAndStartsOnceTheGameIsFull() throws Exception {
		AccountModel me = loginAs(uniqueName("host"));
		long waiting = server.createGame(me.getId(), "Not full", 180, false, ROLES);
		LobbyActivity lobby = openLobby(waiting);
		// The start button stays hidden while the game has fewer players than roles.
		assertEquals(View.GONE, lobby.findViewById(R.id.start).getVisibility());
		lobby.findViewById(R.id.lobby_action).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The owner gets a different warning from the one a plain player sees.
		assertEquals(app.getString(R.string.dialog_leave_game_owner), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining sends nothing to the server, so the owner is still in.
		assertEquals("1", numPlayers(me.getId(), waiting));

		long full = server.createGame(me.getId(), "Full", 180, false, ROLES);
		// Five joiners plus the owner fill all six slots, which makes the start button visible.
		fill(full, 5);
		LobbyActivity ready = openLobby(full);
		View start = ready.findViewById(R.id.start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		// The start reply is asynchronous, so the test waits for the game screen to be launched
		// before reading it.
		await(() -> shadowOf(ready).peekNextStartedActivity() != null);
		assertEquals(GameActivity.class.getName(), shadowOf(ready).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.call(me.getId(), "GET", "game/" + full).contains("\"State\":\"Playing\""));
	}

	@Test
	public void aRefusedJoinShowsTheServersReasonAndOffersJoinAgain() throws Exception {
		long owner = server.createAccount(uniqueName("owner"), "pw");
		loginAs(uniqueName("outsider"));
		// The true argument makes the game private, so the server refuses the outsider with the
		// message checked below.
		long game = server.createGame(owner, "Private", 180, true, ROLES);
		LobbyActivity lobby = openLobby(game);
		Button action = lobby.findViewById(R.id.lobby_action);
		action.performClick();
		await(() -> ShadowToast.showedToast("The game is private"));
		// After the refusal the label goes back to Join, undoing the early switch to Leave.
		assertEquals("Join", action.getText().toString());
		assertEquals("1", numPlayers(owner, game));
	}

	@Test
	public void aFinishedGameShowsItsParticipantsRolesAndLog() throws Exception {
		AccountModel me = loginAs(uniqueName("vet"));
		long game = server.createGame(me.getId(), "Done", 360, false, ROLES);
		long[] others = fill(game, 5);
		server.setRole(game, me.getId(), 0);
		// The others get ROLES[1..5], values 0, 1, 1, 2, 3, so others[1] holds 1 and is the one
		// killed.
		for (int i = 0; i < 5; i++) server.setRole(game, others[i], ROLES[i + 1]);
		server.killPlayer(game, others[1]);
		// The kill at time 360 and the win at 720 are expected below under the headings DAY 1 and
		// NIGHT 2.
		server.addLog(game, 0, 0, 360, Constants.Event.MAFIA_KILL.ordinal(), others[1], null);
		server.addLog(game, 0, 0, 720, Constants.Event.FACTION_WIN.ordinal(), 0, Collections.singletonMap("faction", 0));
		server.endGame(game, me.getId(), others[0]);

		LobbyActivity lobby = openLobby(game);
		ListView list = lobby.findViewById(android.R.id.list);
		// A finished game offers no join or leave button and hides the scroll view.
		assertEquals(View.GONE, lobby.findViewById(R.id.lobby_action).getVisibility());
		assertEquals(View.GONE, lobby.findViewById(R.id.scroll_view).getVisibility());
		await(() -> list.getAdapter().getCount() == 6);
		// Every participant row shows its detail view.
		for (int i = 0; i < list.getChildCount(); i++) assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.detail).getVisibility());

		Button logs = lobby.findViewById(R.id.lobby_logs);
		assertEquals("View logs", logs.getText().toString());
		logs.performClick();
		// The label names the view the button switches to, so it flips on each tap while the list
		// reloads.
		assertEquals("View players", logs.getText().toString());
		await(() -> list.getAdapter().getCount() == 2);
		// fill gave the victim a made-up name, so it is read back from the server's profile reply.
		String victim = server.call(me.getId(), "GET", "social/player/" + others[1]).replaceAll(".*\"Name\":\"([^\"]*)\".*", "$1");
		assertEquals(Arrays.asList("DAY 1", victim + ", the VILLAGER, was killed by the Mafia.",
				"NIGHT 2", "The Mafia has won the game!"), texts(lobby).subList(2, 6));
		logs.performClick();
		assertEquals("View logs", logs.getText().toString());
		// A second tap returns to the six player rows.
		await(() -> list.getAdapter().getCount() == 6);
	}
}
