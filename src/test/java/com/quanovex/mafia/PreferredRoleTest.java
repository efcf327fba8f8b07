/*
 * Tests choosing a preferred role for a waiting game, paid for with role chance tokens. joinAGame
 * must run first in each test, because it sets the game and me fields that roleButton, pick and
 * balance all read. Choices are made in the picker's grid, whose count label updates at once. The
 * server's game and wallet are then polled to confirm each change, including the refund when a
 * choice is cleared and the case where the server refuses a choice.
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovex.mafia.api.model.AccountModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PreferredRoleTest extends AppTest {

	private long game;
	private AccountModel me;

	/** Logs in a player with the given tokens, in a waiting game with the roles Mafia, Villager, Cop and Doctor. */
	private void joinAGame(int tokens) throws Exception {
		me = loginAs(uniqueName("picky"));
		// With zero tokens no grant is made, leaving the wallet empty.
		if (tokens > 0) server.grantConsumable(me.getId(), "unlock_role_chance", tokens);
		game = server.createGame(server.createAccount(uniqueName("owner"), "pw"), "Roles", 180, false, 0, 0, 1, 1, 2, 3);
		server.call(me.getId(), "POST", "game/" + game + "/join");
	}

	/** The lobby's role button, once the lobby has its wallet. */
	private View roleButton(LobbyActivity[] lobbyOut) throws Exception {
		refresh(game);
		// Dropping the cached wallet makes the wait below hold until the new lobby has loaded a
		// fresh one.
		api.setWallet(null);
		LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
		// Handed back through the array because the method already returns the button.
		lobbyOut[0] = lobby;
		ListView list = lobby.findViewById(android.R.id.list);
		await(() -> api.getWallet() != null && list.getFooterViewsCount() == 2);
		// The last adapter position is the role footer, built here directly rather than scrolled
		// into view.
		return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.select_role);
	}

	private void pick(GridView grid, int position, String uses, String serverHas) throws Exception {
		grid.performItemClick(grid.getChildAt(position), position, position);
		// The label is read right after the click, before the server replies, so it reflects the
		// picker's own count.
		assertEquals(uses, ((TextView) ((View) grid.getParent()).findViewById(R.id.uses_remaining)).getText().toString());
		await(() -> server.call(me.getId(), "GET", "game/" + game).contains(serverHas));
	}

	private String balance() {
		return server.call(me.getId(), "GET", "store/balance");
	}

	@Test
	public void choosesAPreferredRoleSpendingOneTokenAndGetsItBackWhenCleared() throws Exception {
		joinAGame(2);
		LobbyActivity[] lobby = new LobbyActivity[1];
		View button = roleButton(lobby);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent next = shadowOf(lobby[0]).getNextStartedActivity();
		assertEquals(PerferredRoleActivity.class.getName(), next.getComponent().getClassName());
		PerferredRoleActivity roles = Robolectric.buildActivity(PerferredRoleActivity.class, next).setup().get();
		GridView grid = roles.findViewById(R.id.grid);
		await(() -> grid.getChildCount() == 5); // Mafia, Villager, Cop, Doctor and "none"
		assertEquals("2 uses remaining", ((TextView) roles.findViewById(R.id.uses_remaining)).getText().toString());

		// Position 2 costs one token, so 2 uses become 1.
		pick(grid, 2, "1 uses remaining", "\"PreferredRole\":2");
		assertTrue(balance().contains("\"Quantity\":1"));
		// Switching to another role keeps the token already spent, so the count stays at 1.
		pick(grid, 0, "1 uses remaining", "\"PreferredRole\":0");
		assertTrue(balance().contains("\"Quantity\":1"));
		// Position 4 clears the choice to -1 and refunds the token, back to 2.
		pick(grid, 4, "2 uses remaining", "\"PreferredRole\":-1");
		await(() -> balance().contains("\"Quantity\":2"));
		pick(grid, 2, "1 uses remaining", "\"PreferredRole\":2");
		await(() -> balance().contains("\"Quantity\":1"));

		roles.findViewById(R.id.confirm_button).performClick();
		assertTrue(roles.isFinishing());
		button.performClick(); // reopened, the picker counts from the server's wallet, not the lobby's
		PerferredRoleActivity again = Robolectric.buildActivity(PerferredRoleActivity.class,
				shadowOf(lobby[0]).getNextStartedActivity()).setup().get();
		await(() -> "1 uses remaining".equals(text(again.getWindow().getDecorView(), R.id.uses_remaining)));
	}

	@Test
	public void aRefusedChoiceKeepsTheEarlierRole() throws Exception {
		joinAGame(1);
		refresh(game);
		PerferredRoleActivity roles = Robolectric.buildActivity(PerferredRoleActivity.class).setup().get();
		GridView grid = roles.findViewById(R.id.grid);
		await(() -> grid.getChildCount() == 5);
		// Taking away the only token on the server after the picker has shown 1 use makes the next
		// pick get refused.
		server.grantConsumable(me.getId(), "unlock_role_chance", -1); // the token went on another game meanwhile

		grid.performItemClick(grid.getChildAt(2), 2, 2);
		await(() -> ShadowToast.showedToast("No role chance tokens left"));
		// The refusal leaves the app's game with no preferred role, -1.
		assertEquals(-1, api.getCurrentGame().getPreferredRole());
	}

	@Test
	public void theLobbyOffersTheRoleChoiceOnlyWithATokenOrAnEarlierChoice() throws Exception {
		joinAGame(0);
		LobbyActivity[] lobby = new LobbyActivity[1];
		// INVISIBLE rather than GONE: the button keeps its place in the footer layout.
		assertEquals(View.INVISIBLE, roleButton(lobby).getVisibility());

		server.grantConsumable(me.getId(), "unlock_role_chance", 1);
		// The token is spent on a choice made straight on the server, leaving a zero balance, yet
		// the lobby shows the button again because a choice already exists.
		server.call(me.getId(), "POST", "game/" + game + "/rolechance", "archetype", "3");
		assertTrue(balance().contains("\"Quantity\":0"));
		assertEquals(View.VISIBLE, roleButton(lobby).getVisibility());
	}
}
