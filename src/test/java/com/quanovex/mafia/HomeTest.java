/*
 * Tests the home screen, its tutorial, the dispatcher that routes a game id to a screen, and the
 * role list, against the test server. Home fills a container of cells, each with a title and a
 * button. The helpers find a cell by title, press its button and settle, so the list that follows
 * is in before it is read. Dispatch tests build GameDispatchActivity with a game id extra and name
 * the activity it starts.
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTest {

	private HomeActivity openHome() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup content = home.findViewById(R.id.home_content);
		// Waits for the first cell and then calls settle, so later replies are in before reading.
		await(() -> content.getChildCount() > 0);
		settle();
		return home;
	}

	/** The titles of the home cells on screen, in order. */
	private static List<String> cells(HomeActivity home) {
		ViewGroup content = home.findViewById(R.id.home_content);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < content.getChildCount(); i++)
			out.add(((TextView) content.getChildAt(i).findViewById(R.id.home_game_cell_text)).getText().toString());
		return out;
	}

	private static View cell(HomeActivity home, String title) {
		ViewGroup content = home.findViewById(R.id.home_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View c = content.getChildAt(i);
			// contentEquals compares the title with the CharSequence directly, without converting
			// it to a String.
			if (title.contentEquals(((TextView) c.findViewById(R.id.home_game_cell_text)).getText())) return c;
		}
		// The error message lists the titles present, so a failure shows what home held.
		throw new AssertionError("no cell " + title + " in " + cells(home));
	}

	private List<String> openHomeCells() throws Exception {
		// Builds a fresh home activity, so the cells reflect the server's state after a change.
		return cells(openHome());
	}

	private static void tap(HomeActivity home, String title) throws Exception {
		cell(home, title).findViewById(R.id.home_game_cell_button).performClick();
		settle();
	}

	@Test
	public void homeListsGamesInvitesAndMenuAndBrowsesTheLists() throws Exception {
		long me = loginAs(uniqueName("hana")).getId();
		long other = server.createAccount(uniqueName("ivo"), "pw");
		// With the unlock granted, home offers "Create game". A new player without it sees only
		// Tutorial and Join.
		server.grantUnlock(me, "unlock_create_game");
		server.createGame(me, "Running", 180, false, 0, 1, 1);
		long done = server.createGame(me, "Finished", 180, false, 0, 1, 1);
		// Ending this game moves it from the running cells into the completed list.
		server.endGame(done, me);
		long invite = server.createGame(other, "Invitation", 180, true, 0, 1, 1);
		// The other player invites me to their private game.
		server.call(other, "POST", "game/" + invite + "/invite", "player", String.valueOf(me));

		HomeActivity home = openHome();
		// Tutorial comes first, then running games, the two sublists, and the two actions.
		assertEquals(Arrays.asList("Tutorial", "Running", "Completed games", "Game invites", "Create game", "Join game"), cells(home));

		tap(home, "Completed games");
		assertEquals("completed games", ((TextView) home.findViewById(R.id.game_list_title)).getText().toString());
		// Each sublist starts with a Back cell that returns to the main cells.
		assertEquals(Arrays.asList("Back", "Finished"), cells(home));
		tap(home, "Back");
		assertEquals(Arrays.asList("Tutorial", "Running", "Completed games", "Game invites", "Create game", "Join game"), cells(home));
		tap(home, "Game invites");
		assertEquals(Arrays.asList("Back", "Invitation"), cells(home));
		// An invitation opens the dispatcher with that game's id.
		tap(home, "Invitation");
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(GameDispatchActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(invite, open.getLongExtra(Constants.ARGUMENT_KEY, 0));
		tap(home, "Back");

		tap(home, "Create game");
		// started names the activity that the tap started.
		assertEquals(CreateGameActivity.class.getName(), started(home));
		tap(home, "Join game");
		assertEquals(GameListActivity.class.getName(), started(home));
	}

	@Test
	public void aNewPlayerIsOfferedOnlyJoinAndNoAccountGoesToLogin() throws Exception {
		loginAs(uniqueName("jo"));
		HomeActivity home = openHome();
		assertEquals(Arrays.asList("Tutorial", "Join game"), cells(home));

		// With no account, home starts login and adds no cells.
		api.setAccount(null);
		HomeActivity none = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), started(none));
		settle();
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.home_content)).getChildCount());
	}

	@Test
	public void theTutorialHasTenPagesAndIsThenNoLongerOffered() throws Exception {
		loginAs(uniqueName("kim"));
		HomeActivity home = openHome();
		// The tutorial cell shows the play_first badge.
		assertEquals(View.VISIBLE, cell(home, "Tutorial").findViewById(R.id.play_first).getVisibility());

		// Leaving it early keeps it offered.
		tap(home, "Tutorial");
		ShadowActivity.IntentForResult first = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(TutorialActivity.class.getName(), first.intent.getComponent().getClassName());
		TutorialActivity early = Robolectric.buildActivity(TutorialActivity.class, first.intent).setup().get();
		// Backing out early returns a result other than OK, which is passed to home.
		early.onBackPressed();
		shadowOf(home).receiveResult(first.intent, shadowOf(early).getResultCode(), null);
		// A fresh home still offers the tutorial.
		assertTrue(openHomeCells().contains("Tutorial"));

		tap(home, "Tutorial");
		ShadowActivity.IntentForResult second = shadowOf(home).getNextStartedActivityForResult();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, second.intent).setup().get();
		ImageButton page = tutorial.findViewById(android.R.id.button1);
		int[] pages = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4,
				R.drawable.tutorial_5, R.drawable.tutorial_6, R.drawable.tutorial_7, R.drawable.tutorial_8,
				R.drawable.tutorial_9, R.drawable.tutorial_10};
		// Each page shows its drawable in order, and only the tenth click finishes the activity.
		for (int p : pages) {
			assertFalse(tutorial.isFinishing());
			assertEquals(p, shadowOf(page.getDrawable()).getCreatedFromResId());
			page.performClick();
		}
		assertTrue(tutorial.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
		shadowOf(home).receiveResult(second.intent, Activity.RESULT_OK, null);
		// With the tutorial done and no unlock or games, only "Join game" is left.
		assertEquals(Arrays.asList("Join game"), openHomeCells());
	}

	@Test
	public void openingAGameFromHomeShowsItsLobby() throws Exception {
		long me = loginAs(uniqueName("lea")).getId();
		long game = server.createGame(me, "Lobbied", 180, false, 0, 1, 1);
		HomeActivity home = openHome();
		tap(home, "Lobbied");
		Intent open = shadowOf(home).getNextStartedActivity();
		GameDispatchActivity dispatch = Robolectric.buildActivity(GameDispatchActivity.class, open).setup().get();
		await(() -> shadowOf(dispatch).peekNextStartedActivity() != null);
		// A game that has not started dispatches to its lobby and becomes the current game.
		assertEquals(LobbyActivity.class.getName(), started(dispatch));
		assertEquals(game, api.getCurrentGame().getId());
	}

	private String dispatch(long game) throws Exception {
		// Clears the current game so each dispatch loads its game anew.
		api.setCurrentGame(null);
		Intent i = new Intent(app, GameDispatchActivity.class).putExtra(Constants.ARGUMENT_KEY, game);
		GameDispatchActivity d = Robolectric.buildActivity(GameDispatchActivity.class, i).setup().get();
		await(() -> shadowOf(d).peekNextStartedActivity() != null);
		return started(d);
	}

	@Test
	public void dispatchPicksTheScreenByStateAndGoesHomeOnFailure() throws Exception {
		long me = loginAs(uniqueName("max")).getId();
		long playing = server.createGame(me, "Live", 180, false, 0, 1);
		// Starting the game makes the dispatcher route it to the game screen.
		server.call(me, "POST", "game/" + playing + "/start");
		long complete = server.createGame(me, "Over", 180, false, 0, 1);
		server.endGame(complete);
		assertEquals(GameActivity.class.getName(), dispatch(playing));
		// A completed game is routed to its lobby.
		assertEquals(LobbyActivity.class.getName(), dispatch(complete));

		// A game the server doesn't know: the retries run out, then home.
		assertEquals(HomeActivity.class.getName(), dispatch(987654321L));
		assertEquals("Could not connect to server.", ShadowToast.getTextOfLatestToast());
		// No game id, and no account, go straight home.
		assertEquals(HomeActivity.class.getName(), dispatch(0));
		api.setAccount(null);
		assertEquals(HomeActivity.class.getName(), dispatch(playing));
	}

	@Test
	public void comingBackToDispatchAfterTheGameScreenGoesHome() throws Exception {
		long me = loginAs(uniqueName("ned")).getId();
		long game = server.createGame(me, "Back", 180, false, 0, 1);
		Intent i = new Intent(app, GameDispatchActivity.class).putExtra(Constants.ARGUMENT_KEY, game);
		ActivityController<GameDispatchActivity> c = Robolectric.buildActivity(GameDispatchActivity.class, i).setup();
		await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		assertEquals(LobbyActivity.class.getName(), started(c.get()));
		// Returning to the dispatcher after it has launched the lobby sends it home and finishes
		// it.
		c.pause().stop().restart();
		assertEquals(HomeActivity.class.getName(), started(c.get()));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void learnOpensTheRoleListWithoutACounter() throws Exception {
		loginAs(uniqueName("ola"));
		HomeActivity home = openHome();
		// The button is found by its text.
		byText(home.getWindow().getDecorView(), "Learn the roles").performClick();
		Intent learn = shadowOf(home).getNextStartedActivity();
		assertEquals(ArchetypeListActivity.class.getName(), learn.getComponent().getClassName());
		// No extras means browse mode, with no counter and no submit button.
		assertNull(learn.getExtras());

		ArchetypeListActivity roles = Robolectric.buildActivity(ArchetypeListActivity.class, learn).setup().get();
		GridView grid = roles.findViewById(R.id.archetype_grid);
		await(() -> grid.getAdapter() != null);
		// The grid has one cell per archetype, positioned by ordinal.
		assertEquals(Constants.Archetype.values().length, grid.getAdapter().getCount());
		assertEquals(View.GONE, roles.findViewById(R.id.archetype_count).getVisibility());
		assertEquals(View.GONE, roles.findViewById(R.id.archetype_list_submit).getVisibility());

		// Clicking COP's position shows its description card with the counter and positive button
		// hidden.
		grid.performItemClick(null, Constants.Archetype.COP.ordinal(), 0);
		settle();
		AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.cop_description), ((TextView) card.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(View.GONE, card.findViewById(R.id.dialog_archetype_counter).getVisibility());
		assertEquals(View.GONE, card.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void aLockedRoleIsRefusedUntilUnlocked() throws Exception {
		AccountModel me = loginAs(uniqueName("pia"));
		Intent learn = new Intent(app, ArchetypeListActivity.class);
		ArchetypeListActivity roles = Robolectric.buildActivity(ArchetypeListActivity.class, learn).setup().get();
		GridView grid = roles.findViewById(R.id.archetype_grid);
		await(() -> grid.getAdapter() != null);
		// The godfather is refused while locked.
		grid.performItemClick(null, Constants.Archetype.GODFATHER.ordinal(), 0);
		settle();
		assertEquals("Role Locked", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());

		// After the unlock is granted, a new activity shows the godfather's description card.
		server.grantUnlock(me.getId(), "unlock_role_godfather");
		ArchetypeListActivity again = Robolectric.buildActivity(ArchetypeListActivity.class, learn).setup().get();
		GridView grid2 = again.findViewById(R.id.archetype_grid);
		await(() -> grid2.getAdapter() != null);
		grid2.performItemClick(null, Constants.Archetype.GODFATHER.ordinal(), 0);
		settle();
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.godfather_description), ((TextView) card.findViewById(android.R.id.text1)).getText().toString());
	}
}
