/*
 * Exercises CreateGameActivity: it fills the form, picks roles through ArchetypeListActivity, and
 * checks both the game request the server received and the screen that follows. open logs a fresh
 * host in and can grant the create-game unlock on the server before building the form. pickRoles
 * and change drive the role grid and each role's count dialog, then hand the list's result back
 * with receiveResult. Roles travel as a list of role indexes with one entry per player; for
 * example, counts 2, 3, 1 become [0, 0, 1, 1, 1, 2].
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanovex.mafia.api.model.AccountModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CreateGameTest extends AppTest {

	/**
	 * Without the granted unlock, the server refuses to create a game, which the last test relies
	 * on.
	 */
	private CreateGameActivity open(boolean unlocked) throws Exception {
		AccountModel me = loginAs(uniqueName("host"));
		if (unlocked) server.grantUnlock(me.getId(), "unlock_create_game");
		return Robolectric.buildActivity(CreateGameActivity.class).setup().get();
	}

	/** Opens the role list from the form, sets each role's count through its dialog and brings the result back. */
	private void pickRoles(CreateGameActivity form, int... counts) throws Exception {
		click(form, "Choose roles");
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		// The form tells this result apart by ARCHETYPE_REQUEST.
		assertEquals(CreateGameActivity.ARCHETYPE_REQUEST, request.requestCode);
		// Pops the same start from the plain started-activity queue, so later
		// peekNextStartedActivity checks see only what follows, such as the lobby.
		shadowOf(form).getNextStartedActivity();
		ArchetypeListActivity list = Robolectric.buildActivity(ArchetypeListActivity.class, request.intent).setup().get();
		GridView grid = list.findViewById(R.id.archetype_grid);
		// The grid must have more children than the roles being changed, so that getChildAt(role)
		// exists for each of them.
		await(() -> grid.getAdapter() != null && grid.getChildCount() > counts.length);
		// counts[i] is applied to the role at grid position i, each as a delta from that role's
		// current count.
		for (int role = 0; role < counts.length; role++) change(grid, role, counts[role]);
		list.findViewById(R.id.archetype_list_submit).performClick();
		assertTrue(list.isFinishing());
		shadowOf(form).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/**
	 * Only touchable views are searched, and the first one with exactly this text is clicked; when
	 * none matches, the test fails with an AssertionError.
	 */
	private static void click(Activity activity, String text) {
		for (View v : activity.getWindow().getDecorView().getTouchables())
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				v.performClick();
				return;
			}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void createsAGameWithTheFormsSettingsAndTheRolesPicked() throws Exception {
		CreateGameActivity form = open(true);
		((EditText) form.findViewById(R.id.create_game_name)).setText("Friday night");
		// Picking a short option afterwards clears the long group (asserted below), so the
		// dayLength of 360 sent later comes from short_option_2.
		form.findViewById(R.id.long_option_3).performClick();
		form.findViewById(R.id.short_option_2).performClick();
		assertEquals(-1, ((RadioGroup) form.findViewById(R.id.long_game_group)).getCheckedRadioButtonId());
		// Both boxes are ticked; the form sends "yeah" for a ticked box and "" for an unticked
		// one, as the later test shows.
		form.findViewById(R.id.create_game_privacy_checkbox).performClick();
		form.findViewById(R.id.create_game_auto_start_checkbox).performClick();
		pickRoles(form, 2, 3, 1);

		click(form, "Create game");
		// The lobby opens only after the server replies, so the test waits for that start.
		await(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(LobbyActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
		Map<String, String> sent = server.lastForm("game");
		assertEquals("Friday night", sent.get("name"));
		assertEquals("360", sent.get("dayLength"));
		assertEquals("yeah", sent.get("private"));
		assertEquals("yeah", sent.get("autostart"));
		assertEquals("[0, 0, 1, 1, 1, 2]", sent.get("archetypes"));
		assertEquals("Friday night", api.getCurrentGame().getName());
		// Six players, one for each role entry picked above.
		assertEquals(6, api.getCurrentGame().getMaxPlayers());
		assertEquals("Matching", api.getCurrentGame().getState());
	}

	/** Changes a role's count by delta through its dialog in the role list. */
	private static void change(GridView grid, int role, int delta) throws Exception {
		// The row's position and id are both the role index.
		grid.performItemClick(grid.getChildAt(role), role, role);
		// Lets the count dialog open before it is read as the latest dialog.
		settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A positive delta taps increment delta times and a negative one taps decrement |delta|
		// times; for example, -3 taps decrement three times.
		for (int i = 0; i < Math.abs(delta); i++)
			dialog.findViewById(delta > 0 ? R.id.dialog_archetype_increment : R.id.dialog_archetype_decrement).performClick();
		// The new count takes effect only when the dialog is confirmed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void twoVillagersToAMafiosoIsAStrongMafiaAdvantageAndSixAStrongVillageOne() throws Exception {
		loginAs(uniqueName("balance"));
		// Starts with two of role 0 and six of role 1.
		ArchetypeListActivity list = Robolectric.buildActivity(ArchetypeListActivity.class,
				new Intent().putExtra(ArchetypeListActivity.ARCHETYPE_COUNTS, "[0, 0, 1, 1, 1, 1, 1, 1]")).setup().get();
		GridView grid = list.findViewById(R.id.archetype_grid);
		await(() -> grid.getAdapter() != null && grid.getChildCount() > 2);
		TextView advantage = list.findViewById(R.id.alignment_advantage);
		// Role 1 goes from 6 to 3 and role 0 stays at 2.
		change(grid, 1, -3);
		assertEquals(app.getString(R.string.high_mafia_advantage), advantage.getText().toString());
		// Role 0 goes to 1 with role 1 at 3.
		change(grid, 0, -1);
		assertEquals(app.getString(R.string.no_advantage), advantage.getText().toString());
		// Role 1 goes back up to 6 with role 0 at 1.
		change(grid, 1, 3);
		assertEquals(app.getString(R.string.high_village_advantage), advantage.getText().toString());
	}

	@Test
	public void reopeningTheRoleListKeepsTheEarlierChoice() throws Exception {
		CreateGameActivity form = open(true);
		// Three of role 0 and three of role 1, sent as [0, 0, 0, 1, 1, 1].
		pickRoles(form, 3, 3);
		click(form, "Choose roles");
		Intent again = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).getNextStartedActivity();
		// The earlier choice goes back to the role list as its ARCHETYPE_COUNTS extra.
		assertEquals("[0, 0, 0, 1, 1, 1]", again.getStringExtra(ArchetypeListActivity.ARCHETYPE_COUNTS));
		ArchetypeListActivity list = Robolectric.buildActivity(ArchetypeListActivity.class, again).setup().get();
		// The count label shows the six roles out of 16.
		assertEquals("6 / 16 roles", ((TextView) list.findViewById(R.id.archetype_count)).getText().toString());
		// a cancelled list leaves the earlier roles in place: the form still sends them
		shadowOf(form).receiveResult(again, Activity.RESULT_CANCELED, null);
		// long_option_1 sends a dayLength of 3600.
		form.findViewById(R.id.long_option_1).performClick();
		click(form, "Create game");
		await(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals("[0, 0, 0, 1, 1, 1]", server.lastForm("game").get("archetypes"));
		assertEquals("3600", server.lastForm("game").get("dayLength"));
		// The privacy box was never ticked in this test, so it is sent empty.
		assertEquals("", server.lastForm("game").get("private"));
	}

	@Test
	public void refusesAFormWithoutTimeOrEnoughRolesOrWithABadName() throws Exception {
		CreateGameActivity form = open(true);
		EditText name = form.findViewById(R.id.create_game_name);
		// The name field starts filled with a default that ends in "'s Game".
		assertTrue(name.getText().toString().endsWith("'s Game"));
		// One click reports every problem at once: no time, too few roles, and the overall
		// failure; the default name passes, so the field shows no error.
		click(form, "Create game");
		assertTrue(ShadowToast.showedToast("No game time set."));
		assertTrue(ShadowToast.showedToast("Not enough Archetypes to start the game (need at least 6)"));
		assertTrue(ShadowToast.showedToast("Unable to create game."));
		assertNull(name.getError());

		form.findViewById(R.id.short_option_1).performClick();
		pickRoles(form, 2, 3);
		name.setText("");
		// Clears earlier toasts, so the checks below see only this click.
		ShadowToast.reset();
		click(form, "Create game");
		// An empty name is flagged on the field, and with a time now set, the time toast does not
		// appear again.
		assertEquals("This field is required.", name.getError().toString());
		assertTrue(ShadowToast.showedToast("Not enough Archetypes to start the game (need at least 6)"));
		assertFalse(ShadowToast.showedToast("No game time set."));

		// This text is 21 characters, one more than the limit of 20.
		name.setText("twenty-one characters");
		click(form, "Create game");
		assertEquals("Name cannot be longer than 20 characters.", name.getError().toString());
		settle();
		// No screen opens while the form is invalid.
		assertNull(shadowOf(form).peekNextStartedActivity());
	}

	@Test
	public void showsTheServersRefusalWhenCreatingIsNotUnlocked() throws Exception {
		CreateGameActivity form = open(false);
		form.findViewById(R.id.short_option_3).performClick();
		pickRoles(form, 2, 4);
		click(form, "Create game");
		// The server's reason is appended in parentheses to the failure toast.
		await(() -> ShadowToast.showedToast("Unable to create game. (Creating games is not unlocked)"));
		assertNull(shadowOf(form).peekNextStartedActivity());
		// A refused creation leaves no current game set.
		assertNull(api.getCurrentGame());
	}
}
