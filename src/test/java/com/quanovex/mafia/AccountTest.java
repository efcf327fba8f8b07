/*
 * Drives account creation from LoginActivity and checks both the screen and what the server
 * received through lastForm and accountId. openCreate opens the login screen in its create mode,
 * fill sets the three text fields before a submit click, and pickReferrer runs
 * ReferrerSelectionActivity by hand from the intent the login screen started. It then feeds that
 * activity's result back through receiveResult, because the started activity is only recorded, not
 * run.
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * The launcher intent opens the screen as a normal app start would; clicking the text "Create
	 * character" switches it to account creation.
	 */
	private LoginActivity openCreate() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		byText(login, "Create character").performClick();
		return login;
	}

	private static View byText(Activity a, String text) {
		return byText(a.getWindow().getDecorView(), text);
	}

	/**
	 * Only fills the fields; the caller clicks submit itself.
	 */
	private static void fill(LoginActivity login, String name, String password, String confirmation) {
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		((EditText) login.findViewById(R.id.login_password_confirmation)).setText(confirmation);
	}

	/** Opens the referrer search from the login screen, searches for the name and returns what it picked. */
	private ShadowActivity.IntentForResult pickReferrer(LoginActivity login, String query) throws Exception {
		// Tapping the referrer field starts the search for a result, which is captured on the next
		// line.
		login.findViewById(R.id.login_referrer).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(ReferrerSelectionActivity.class.getName(), started.intent.getComponent().getClassName());
		ReferrerSelectionActivity search = Robolectric.buildActivity(ReferrerSelectionActivity.class, started.intent).setup().get();
		((EditText) search.findViewById(R.id.input)).setText(query);
		ListView list = search.findViewById(android.R.id.list);
		// Search results arrive asynchronously, so the test waits until the list has rows.
		await(() -> list.getChildCount() > 0);
		// The first row must be exactly the queried name; unique names keep other accounts from
		// matching.
		assertEquals(query, ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());
		list.getChildAt(0).performClick();
		// Picking a row sets the result and finishes the search screen.
		assertTrue(search.isFinishing());
		// Without this hand-off, the login screen never learns which referrer was picked.
		shadowOf(login).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		return started;
	}

	@Test
	public void createsAnAccountWithAReferrerPickedBySearching() throws Exception {
		// Names are unique because the server keeps its accounts across tests.
		String referrer = uniqueName("ref");
		long referrerId = server.createAccount(referrer, "pw");
		String name = uniqueName("newbie");
		LoginActivity login = openCreate();
		assertEquals("Create character", ((TextView) login.findViewById(R.id.login_submit)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_password_confirmation).getVisibility());

		pickReferrer(login, referrer);
		// The referrer field shows the picked name followed by " referred you.".
		assertEquals(referrer + " referred you.", ((TextView) login.findViewById(R.id.login_referrer)).getText().toString());

		fill(login, name, "pw1", "pw1");
		login.findViewById(R.id.login_submit).performClick();
		// The account is set only once the register reply lands.
		await(() -> api.getAccount() != null);
		assertEquals(name, api.getAccount().getName());
		assertTrue(server.accountId(name) != 0);
		// The register form carries the referrer's numeric id as a string, not the referrer's
		// name.
		assertEquals(String.valueOf(referrerId), server.lastForm("auth/register").get("referrer"));
		// A successful registration opens HomeActivity.
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aReferrerSearchLeftByBackSendsNoReferrer() throws Exception {
		String referrer = uniqueName("ref");
		server.createAccount(referrer, "pw");
		String name = uniqueName("solo");
		LoginActivity login = openCreate();
		// A referrer is picked first, so the cancelled second search shows that a back press
		// clears the earlier pick.
		pickReferrer(login, referrer);

		login.findViewById(R.id.login_referrer).performClick();
		Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
		ReferrerSelectionActivity search = Robolectric.buildActivity(ReferrerSelectionActivity.class, started).setup().get();
		// Going back sets RESULT_CANCELED, and the login screen then empties the referrer field.
		search.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
		shadowOf(login).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("", ((TextView) login.findViewById(R.id.login_referrer)).getText().toString());

		fill(login, name, "pw", "pw");
		login.findViewById(R.id.login_submit).performClick();
		await(() -> api.getAccount() != null);
		// With no referrer, the register form sends "0".
		assertEquals("0", server.lastForm("auth/register").get("referrer"));
	}

	@Test
	public void theReferrerSearchPicksWhenSignedInAndAfterARotation() throws Exception {
		loginAs(uniqueName("signed"));
		String referrer = uniqueName("ref");
		server.createAccount(referrer, "pw");
		// Built without an intent and recreated, as on a rotation, before it is used, so the pick
		// must still work after recreation while a user is signed in.
		ReferrerSelectionActivity search = Robolectric.buildActivity(ReferrerSelectionActivity.class).setup().recreate().get();
		((EditText) search.findViewById(R.id.input)).setText(referrer);
		ListView list = search.findViewById(android.R.id.list);
		await(() -> list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		assertTrue(search.isFinishing());
		// The picked name comes back under the extra key "Name".
		assertEquals(referrer, shadowOf(search).getResultIntent().getStringExtra("Name"));
	}

	@Test
	public void mismatchedPasswordsAreRefusedUnsentAndATakenNameShowsTheServersError() throws Exception {
		String name = uniqueName("carl");
		LoginActivity login = openCreate();
		fill(login, name, "one", "two");
		login.findViewById(R.id.login_submit).performClick();
		// The mismatch is caught before any request is made; the settle call then gives any stray
		// request time to land, and accountId 0 confirms nothing was registered.
		assertEquals("Passwords don't match!", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, server.accountId(name));
		assertNull(api.getAccount());

		String taken = uniqueName("dora");
		server.createAccount(taken, "pw");
		fill(login, taken, "x", "x");
		login.findViewById(R.id.login_submit).performClick();
		// This toast waits for the server's reply, so the test awaits it instead of reading it
		// straight away.
		await(() -> "That name is taken".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(api.getAccount());
		// A refused registration starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
