/*
 * Tests the app's push path under Robolectric. push() delivers a message as a RECEIVE broadcast,
 * runPushService() runs the MafiaIntentService intent the receiver queued, and shown, text and
 * target read back the posted notification and the screen its tap opens. Other tests check that
 * HomeActivity registers a device token at the server's push URL, and that a LobbyActivity already
 * on screen reacts to pushes without the service being run. Queued service intents are taken
 * oldest first, so each push is followed by its own runPushService.
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quanovex.mafia.gcm.MafiaIntentService;
import com.quanovex.mafia.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PushTest extends AppTest {

	/** The id MafiaIntentService posts pushes of other types under, tagged with their message. */
	private static final int OTHER = -1243;

	/** Delivers a push as Play services does: an ordered RECEIVE broadcast with string extras. */
	private void push(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Extras are taken as key, value pairs, and the i + 1 bound drops an unpaired last key:
		// push("type") would send no extras at all.
		for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		app.sendOrderedBroadcast(intent, null);
		// Idling the main looper runs the queued receivers before push returns, so a started
		// service or a lobby refresh can be checked right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service the receiver started on the push it handed on. */
	private void runPushService() {
		// getNextStartedService removes the intent it returns, and the assertion fails if the
		// receiver handed the push to any other component.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MafiaIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs the service's work on the test thread, so the notification has been
		// posted by the time this returns.
		Robolectric.buildIntentService(MafiaIntentService.class, started).create().handleIntent();
	}

	private Notification shown(String tag, int id) {
		// Tag and id are matched together: ids 0, 1 and 3 are expected under a null tag, and OTHER
		// under the message as tag.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, id);
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The screen a notification's tap opens (the last of the stack it starts). */
	private static Intent target(Notification n) {
		Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
		// A PendingIntent made for a single activity saves a one-element array, so that intent is
		// returned; for a back stack, the parents come first.
		return stack[stack.length - 1];
	}

	/** Opens a game as the app does: GameDispatchActivity with the game's id, then the screen it starts. */
	private Intent dispatch(Intent open) throws Exception {
		GameDispatchActivity dispatch = Robolectric.buildActivity(GameDispatchActivity.class, open).setup().get();
		Intent[] next = new Intent[1];
		// await polls because the next screen may start only after setup returns. The one-slot
		// array lets the lambda keep what it found, since a lambda can only capture effectively
		// final locals.
		await(() -> (next[0] = shadowOf(dispatch).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void postToken(String url, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("token=" + token).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void openingHomePostsTheDeviceTokenToThePushUrl() throws Exception {
		loginAs(uniqueName("pushed"));
		// With "stale" posted first, the await can only pass once the app's own registration has
		// replaced it with the account's token.
		postToken(server.pushUrl(), "stale");
		Robolectric.buildActivity(HomeActivity.class).setup();
		await(() -> api.getAccount().getToken() != null && api.getAccount().getToken().equals(server.lastPushToken()));
		assertEquals("android", server.lastForm("push/register").get("device_type"));
	}

	@Test
	public void offlineTheRegistrationFailsAndNoTokenIsPosted() throws Exception {
		loginAs(uniqueName("offline"));
		postToken(server.pushUrl(), "stale");
		// With no active network, GoogleCloudMessaging.register throws
		// IOException("SERVICE_NOT_AVAILABLE"), and that exception's toString is the awaited toast
		// text.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(HomeActivity.class).setup();
		await(() -> ShadowToast.showedToast("java.io.IOException: SERVICE_NOT_AVAILABLE"));
		// settle lets remaining work finish, so the checks that the token stayed null and that the
		// server kept "stale" do not race it.
		settle();
		assertNull(api.getAccount().getToken());
		assertEquals("stale", server.lastPushToken());
	}

	@Test
	public void eachPushTypeBecomesItsNotificationAndEachOpensItsOwnGame() throws Exception {
		loginAs(uniqueName("notified"));
		// Six archetypes give each game six seats. The second game lets the invite push point at a
		// different game.
		long game = server.createGame(server.createAccount(uniqueName("host"), "pw"), "Invited", 180, false, 0, 1, 1, 2, 3, 5);
		long other = server.createGame(server.createAccount(uniqueName("host"), "pw"), "Other", 180, false, 0, 1, 1, 2, 3, 5);
		String[][] pushes = {
				// type, notification id, opens the game?
				{"gamestart", "0", "yes"}, {"gamejoin", String.valueOf(OTHER), "no"}, {"kick", "1", "no"},
				{"action", "1", "yes"}, {"gameover", "0", "yes"}, {"chat", "1", "yes"}, {"invite", "3", "yes"}};
		for (String[] p : pushes) {
			String message = "About " + p[0];
			long about = p[0].equals("invite") ? other : game;
			// Every push carries the same ten extras, so the type value alone decides which
			// notification results.
			push("type", p[0], "Message", message, "game", String.valueOf(about), "owner", "1", "target", "2", "action", "3",
					"id", "4", "sender", "5", "body", "hi", "audience", "0");
			runPushService();
			int id = Integer.parseInt(p[1]);
			Notification n = shown(id == OTHER ? message : null, id);
			assertNotNull(p[0], n);
			assertEquals(p[0], message, text(n));
			// Only ids 0 and 3 (gamestart, gameover, invite) are expected to use the default
			// sound; id 1 and OTHER are silent.
			boolean loud = id == 0 || id == 3;
			assertEquals(p[0], loud, (n.defaults & Notification.DEFAULT_SOUND) != 0);
			Intent opens = target(n);
			if (p[2].equals("yes")) {
				assertEquals(p[0], GameDispatchActivity.class.getName(), opens.getComponent().getClassName());
				// getLongExtra defaults to 0, which never matches a game, since the server numbers
				// ids from 1.
				assertEquals(p[0], about, opens.getLongExtra(Constants.ARGUMENT_KEY, 0));
			} else {
				assertEquals(p[0], HomeActivity.class.getName(), opens.getComponent().getClassName());
			}
		}

		// The chat notification still opens its own game after the invite's push for another one.
		shown(null, 1).contentIntent.send();
		// Kick, action and chat each posted under id 1 in turn, each replacing the last, so the
		// intent just sent is chat's. It starts through the application, where shadowOf(app) finds
		// it.
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals(GameDispatchActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals(LobbyActivity.class.getName(), dispatch(tapped).getComponent().getClassName());
		assertEquals(game, api.getCurrentGame().getId());
	}

	@Test
	public void aPushWithoutATypeShowsNothingAndAnUntypedMessageOpensHome() throws Exception {
		loginAs(uniqueName("quiet"));
		push("Message", "No type at all");
		runPushService();
		assertNull(shown(null, 1));
		assertNull(shown("No type at all", OTHER));

		// An empty type, unlike a missing one, is shown under id 1 and opens HomeActivity.
		push("type", "", "Message", "Just a word");
		runPushService();
		assertEquals("Just a word", text(shown(null, 1)));
		assertEquals(HomeActivity.class.getName(), target(shown(null, 1)).getComponent().getClassName());
	}

	@Test
	public void aLobbyRefreshesOnAJoinPushAndOpensTheGameOnAStartPush() throws Exception {
		long owner = loginAs(uniqueName("lobbyist")).getId();
		long game = server.createGame(owner, "Pushed", 180, false, 0, 1, 1, 2, 3, 5);
		Intent open = new Intent(app, GameDispatchActivity.class).putExtra(Constants.ARGUMENT_KEY, game);
		LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, dispatch(open)).setup().get();
		TextView details = (TextView) lobby.findViewById(R.id.lobby_game_details);
		await(() -> details.getText().toString().startsWith("1 / 6"));

		// These joins go straight to the server, so the app learns of them only through a push;
		// the settle and check below show the lobby did not refresh on its own.
		for (int i = 0; i < 5; i++) server.call(server.createAccount(uniqueName("joiner"), "pw"), "POST", "game/" + game + "/join");
		settle();
		assertTrue(details.getText().toString().startsWith("1 / 6"));
		assertEquals(View.GONE, lobby.findViewById(R.id.start).getVisibility());
		// There is no runPushService here: the open lobby refreshes from the broadcast alone,
		// reaching 6 / 6 with the start button shown.
		push("type", "gamejoin", "Message", "The game is full", "game", String.valueOf(game));
		await(() -> details.getText().toString().startsWith("6 / 6"));
		assertEquals(View.VISIBLE, lobby.findViewById(R.id.start).getVisibility());

		push("type", "gamestart", "Message", "It begins", "game", String.valueOf(game));
		Intent started = shadowOf(lobby).getNextStartedActivity();
		assertEquals(GameDispatchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(game, started.getLongExtra(Constants.ARGUMENT_KEY, 0));
	}
}
