/*
 * Checks the login screen against the test server. A correct name and password log in, and they
 * are kept so that a later launch logs in without typing. A wrong password shows the server's own
 * error and leaves no account.
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	private LoginActivity open() {
		// Built with the main launcher intent, as when the app is started from the home screen.
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	private LoginActivity submit(String name, String password) {
		LoginActivity login = open();
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
		return login;
	}

	@Test
	public void logsInThenLogsInAgainFromTheSavedNameAndPassword() throws Exception {
		String name = uniqueName("ann");
		server.createAccount(name, "secret");
		LoginActivity login = submit(name, "secret");
		await(() -> shadowOf(login).getNextStartedActivity() != null || api.getAccount() != null);
		assertEquals(name, api.getAccount().getName());
		// The name is in the server's login reply, so finding it in any log line tagged Mafia
		// would mean the reply body was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mafia")) assertFalse(item.msg, item.msg.contains(name)); // no reply body in the log

		api.setAccount(null);
		// With the account cleared, opening the screen again must log in from the saved values
		// with no input.
		open();
		await(() -> api.getAccount() != null);
		assertEquals(name, api.getAccount().getName());
	}

	@Test
	public void aWrongPasswordShowsTheServersError() throws Exception {
		String name = uniqueName("bob");
		server.createAccount(name, "secret");
		submit(name, "wrong");
		await(() -> ShadowToast.getLatestToast() != null);
		assertNull(api.getAccount());
		// The same bad login is sent to the server directly, and its reply must contain the
		// toast's text.
		assertTrue(server.call(0, "POST", "auth/login", "username", name, "password", "wrong")
				.contains(ShadowToast.getTextOfLatestToast()));
	}
}
