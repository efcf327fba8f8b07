/*
 * Tests the in-game screen end to end against the test server. Each test builds a started game
 * with playing, opens GameActivity and advances the main looper, and with it the game engine,
 * through run. It then inspects entities among the engine scene's direct children, or taps them
 * through the view's real touch path. Tapping a building opens a dialog tagged "building dialog"
 * whose child fragments are the cards (vote, chat, message, log) that card and cardIn return.
 * Phase, role, rain, deaths and log entries are set on the server and picked up through refresh or
 * a fresh open. What the screen sent is read back with server.call.
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanovex.mafia.dialog.ArchetypeDialog;
import com.quanovex.mafia.dialog.CardDialog;
import com.quanovex.mafia.entity.Circle;
import com.quanovex.mafia.entity.ForSale;
import com.quanovex.mafia.entity.IconSprite;
import com.quanovex.mafia.entity.Storm;
import com.quanovex.mafia.entity.archetype.ArchetypeSprite;
import com.quanovex.mafia.entity.building.*;
import com.quanovex.mafia.fragment.ChatFragment;
import com.quanovex.mafia.fragment.LogFragment;
import com.quanovex.mafia.fragment.MessageFragment;
import com.quanovex.mafia.fragment.VoteFragment;
import com.quanovex.mafia.util.Constants;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The game screen: the town, phase and countdown, role card, votes, chats, library, the dead, and back. */
public class GameScreenTest extends AppTest {

	/** A started game of these roles (mine first, one new player for each other role) in that phase; [game, me, players...]. */
	private long[] playing(long me, int time, long secondsLeft, int... roles) {
		// Slot 0 holds the game and slot 1 holds me. Each later slot i is a new account that plays
		// roles[i - 1], so the array is one longer than roles.
		long[] ids = new long[roles.length + 1];
		// The game is created with the full role list, and every other account joins it before the
		// start call.
		ids[0] = server.createGame(me, uniqueName("g"), 300, false, roles);
		ids[1] = me;
		for (int i = 2; i < ids.length; i++) {
			ids[i] = server.createAccount(uniqueName("p"), "pw");
			server.call(ids[i], "POST", "game/" + ids[0] + "/join");
		}
		server.call(me, "POST", "game/" + ids[0] + "/start");
		// Roles are forced after the start: roles[0] goes to me in ids[1] and roles[i - 1] to
		// ids[i]. The phase is set after that.
		for (int i = 1; i < ids.length; i++) server.setRole(ids[0], ids[i], roles[i - 1]);
		server.setPhase(ids[0], time, secondsLeft);
		return ids;
	}

	private GameActivity open(long game) throws Exception {
		// refresh is called before the activity is built, and then 600 ms of looper time passes so
		// the engine can lay out the scene before callers inspect it.
		refresh(game);
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		run(600);
		return a;
	}

	/** Runs the main looper, and so the engine, for that much time. */
	private static void run(long millis) {
		// Robolectric's paused main looper only runs queued work and timed callbacks when told to,
		// so the engine's updates advance only through calls like this one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Searches only the scene's direct children. Entities nested deeper, such as a house's circle,
	 * need hasChild on that entity instead.
	 */
	private static <T> List<T> inScene(GameActivity a, Class<T> type) {
		Scene s = a.getEngine().getScene();
		List<T> out = new ArrayList<>();
		for (int i = 0; i < s.getChildCount(); i++) if (type.isInstance(s.getChildByIndex(i))) out.add(type.cast(s.getChildByIndex(i)));
		return out;
	}

	private static <T> T first(GameActivity a, Class<T> type) {
		// Throws IndexOutOfBoundsException when no entity of the type is in the scene, since it
		// reads element 0.
		return inScene(a, type).get(0);
	}

	private static List<String> labels(GameActivity a) {
		List<String> out = new ArrayList<>();
		for (Text t : inScene(a, Text.class)) out.add(t.getText().toString());
		return out;
	}

	private static List<Integer> villagers(GameActivity a) {
		List<Integer> out = new ArrayList<>();
		// Sorted so the check does not depend on the order in which villagers were added.
		for (ArchetypeSprite v : inScene(a, ArchetypeSprite.class)) out.add(v.getArchetypeId());
		Collections.sort(out);
		return out;
	}

	private static boolean hasChild(Entity e, Class<?> type) {
		for (int i = 0; i < e.getChildCount(); i++) if (type.isInstance(e.getChildByIndex(i))) return true;
		return false;
	}

	/** Taps the middle of a shape where the game's view shows it, once no villager stands on that spot. */
	private static void tap(GameActivity a, RectangularShape target) {
		// Converts the shape's centre to scene coordinates, which the camera then maps to the
		// screen.
		float[] c = target.convertLocalToSceneCoordinates(target.getWidth() / 2, target.getHeight() / 2);
		// Waits at most 50 rounds of 200 ms, which is 10 seconds of looper time, for a villager to
		// move off the spot, then taps anyway.
		for (int i = 0; i < 50 && covered(a, c); i++) run(200);
		Camera cam = a.getEngine().getCamera();
		View view = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// Scales scene coordinates by view size over camera size. For example, a camera 800 wide
		// on a view 400 wide maps scene x=300 to view x=150.
		float x = c[0] * view.getWidth() / cam.getWidth(), y = c[1] * view.getHeight() / cam.getHeight();
		// A down and an up at the same point 20 ms apart make a tap, and the idle below delivers
		// what it triggers.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean covered(GameActivity a, float[] c) {
		for (ArchetypeSprite v : inScene(a, ArchetypeSprite.class)) if (v.contains(c[0], c[1])) return true;
		return false;
	}

	private static <T> T cardIn(DialogFragment d, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the first child fragment of that type, or null. Tests use the null to assert
		// that a card is absent.
		for (Fragment f : d.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
		return null;
	}

	/** The card of that type in the dialog the tapped building opened. */
	private static <T> T card(GameActivity a, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		// Throws NullPointerException if no building dialog is showing, because cardIn then calls
		// a method on null.
		return cardIn((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("building dialog"), type);
	}

	private static void close(GameActivity a) {
		((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("building dialog")).dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> lines(ViewGroup group) {
		List<String> out = new ArrayList<>();
		// Every child must be a TextView; the vote card's radio buttons qualify.
		for (int i = 0; i < group.getChildCount(); i++) out.add(((TextView) group.getChildAt(i)).getText().toString());
		return out;
	}

	/** The rows of a card's list, once its first reply is in; with the log's cycle headers. */
	private static List<String> rows(Fragment card) throws Exception {
		ListView list = card.getView().findViewById(android.R.id.list);
		// Only reads once the adapter has a row, so the card's first reply is in.
		await(() -> list.getAdapter().getCount() > 0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no recycled view, so header visibility reflects that
			// position alone.
			View row = list.getAdapter().getView(i, null, list);
			View header = row.findViewById(android.R.id.text2);
			// A log row shows its cycle header in text2 only when it starts a new cycle. Adding it
			// first gives a list like NIGHT 1, entry, entry, DAY 1, entry.
			if (header != null && header.getVisibility() == View.VISIBLE) out.add(text(row, android.R.id.text2));
			out.add(text(row, android.R.id.text1));
		}
		return out;
	}

	private String name(long id) {
		// Takes the Name value out of the player's JSON with a regex over the whole reply. If no
		// Name matches, replaceAll returns the reply unchanged.
		return server.call(id, "GET", "social/player/" + id).replaceAll(".*\"Name\":\"([^\"]*)\".*", "$1");
	}

	private static String action(long who, long target, int time, int type) {
		// Builds the exact JSON text of one action with its fields in this order. Checks use
		// contains on the server's raw reply, so the order must match the reply's own.
		return "{\"Owner\":" + who + ",\"Target\":" + target + ",\"Time\":" + time + ",\"Type\":" + type + "}";
	}

	private static void voteFor(VoteFragment vote, int row) {
		((RadioGroup) vote.getView().findViewById(R.id.vote_content)).getChildAt(row).performClick();
		vote.getView().findViewById(R.id.vote).performClick();
	}

	// ---- 16: the town, the phase and its countdown, the refresh, the role card

	@Test
	public void theTownShowsItsRolesThePhaseTheCountdownAndTheRoleCardAndRefreshesAtTheEnd() throws Exception {
		// Time 0 with 3 seconds left is Night 1, about to end. Roles 0, 2, 3, 1 make me role 0,
		// whose card is asserted below to show the mafia name.
		long[] g = playing(loginAs(uniqueName("town")).getId(), 0, 3, 0, 2, 3, 1);
		Intent dispatch = new Intent(app, GameDispatchActivity.class).putExtra(Constants.ARGUMENT_KEY, g[0]);
		GameDispatchActivity d = Robolectric.buildActivity(GameDispatchActivity.class, dispatch).setup().get();
		// The dispatcher loads the game before it starts the next screen, so the test waits for a
		// started intent.
		await(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		GameActivity a = Robolectric.buildActivity(GameActivity.class, next).setup().get();
		run(600);

		List<String> houses = new ArrayList<>();
		for (Building b : inScene(a, Building.class)) houses.add(b.getClass().getSimpleName());
		Collections.sort(houses);
		assertEquals(Arrays.asList("Courthouse", "Home", "Hospital", "Library", "MafiaHouse", "SheriffOffice", "TownHall"), houses);
		// The assertion expects 16 for-sale signs minus one for each of the four players' houses.
		assertEquals(16 - 4, inScene(a, ForSale.class).size());
		assertEquals(Arrays.asList(0, 1, 2, 3), villagers(a));
		assertTrue(labels(a).contains("Night 1"));

		// the phase ends: the sun sets, the game is fetched again and the day begins
		server.setPhase(g[0], 300, 300);
		// Each poll gives the engine 200 ms to see the phase end, fetch the game again and
		// relabel.
		await(() -> {
			run(200);
			return labels(a).contains("Day 1");
		});
		run(1100);
		// Setting 300 seconds would show 05:00. After the polling and the 1100 ms above, the regex
		// accepts 04:20 through 04:59.
		assertTrue(labels(a).toString(), labels(a).stream().anyMatch(t -> t.matches("04:[2-5]\\d")));

		// The first IconSprite in the scene is the role icon, which opens the role card tagged
		// "dialog".
		tap(a, first(a, IconSprite.class));
		ArchetypeDialog role = (ArchetypeDialog) a.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(a.getString(R.string.mafia_name), text(role.getDialog().getWindow().getDecorView(), R.id.title));
		// The card opened in a game hides the counter.
		assertEquals(View.GONE, role.getDialog().findViewById(R.id.dialog_archetype_counter).getVisibility());
	}

	@Test
	public void theLabelCountsWholeDaysAndTheCountdownShowsHoursOrWaitsWhenOverdue() throws Exception {
		// Phase time 900 is asserted to read Day 2. With 3725 seconds left (1 h 2 min 5 s) the
		// countdown shows hours, and the regex allows 01:01 or 01:02 as it ticks.
		long[] g = playing(loginAs(uniqueName("clock")).getId(), 3 * 300, 3725, 1, 0);
		GameActivity a = open(g[0]);
		run(1100);
		assertTrue(labels(a).toString(), labels(a).contains("Day 2"));
		assertTrue(labels(a).toString(), labels(a).stream().anyMatch(t -> t.matches("01:0[12]:\\d\\d")));

		// Phase time 1200 is asserted to read Night 3. A negative time left, -30, makes the label
		// show the refreshing text in place of a countdown.
		server.setPhase(g[0], 4 * 300, -30);
		GameActivity b = open(g[0]);
		run(1100);
		assertTrue(labels(b).toString(), labels(b).contains("Night 3"));
		assertTrue(labels(b).toString(), labels(b).contains(b.getString(R.string.refreshing_)));
	}

	@Test
	public void aRainyGameRaisesItsStorm() throws Exception {
		long[] g = playing(loginAs(uniqueName("rain")).getId(), 300, 300, 1, 0);
		server.setRaining(g[0], true);
		Storm storm = first(open(g[0]), Storm.class);
		// 2500 ms gives the storm time to show its children before the visibility checks.
		run(2500);
		// the rain and the clouds show
		assertTrue(storm.getChildByIndex(0).isVisible());
		assertTrue(storm.getChildByIndex(1).isVisible());
	}

	@Test
	public void rainThatStartsLaterRaisesTheStormAndItsSplashes() throws Exception {
		// Night 1 with 1 second left and no rain, so the clouds at child 1 start hidden.
		long[] g = playing(loginAs(uniqueName("drizzle")).getId(), 0, 1, 1, 0);
		GameActivity a = open(g[0]);
		Storm storm = first(a, Storm.class);
		assertFalse(storm.getChildByIndex(1).isVisible());
		server.setRaining(g[0], true);
		// Rain is set before the phase moves on, so the fetch that follows the phase end carries
		// both.
		server.setPhase(g[0], 300, 300);
		await(() -> {
			run(200);
			return labels(a).contains("Day 1");
		});
		run(1000);
		assertTrue(storm.getChildByIndex(1).isVisible());
		boolean splashing = false;
		// Children from index 2 are the splashes, and at least one must sit at x ≥ 0.
		for (int i = 2; i < storm.getChildCount(); i++) splashing |= storm.getChildByIndex(i).getX() >= 0;
		assertTrue(splashing);
	}

	@Test
	public void aBuildingsCardsCloseWhenTheScreenIsRecreated() throws Exception {
		long[] g = playing(loginAs(uniqueName("turn")).getId(), 300, 300, 1, 0);
		refresh(g[0]);
		// The controller is kept so the same activity can be recreated after the dialog is open.
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		run(600);
		tap(c.get(), first(c.get(), Courthouse.class));
		assertNotNull(card(c.get(), VoteFragment.class));
		// The vote card is open before recreation, and the building dialog must not be found
		// afterwards.
		c.recreate();
		run(600);
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag("building dialog"));
	}

	@Test
	public void onlyTheOwnHouseIsCircledAndOnlyInItsActingPhase() throws Exception {
		long me = loginAs(uniqueName("circle")).getId();
		long[] g = playing(me, 300, 300, 0, 1);
		// In the day phase, 300, my mafia house carries no Circle child.
		assertFalse(hasChild(first(open(g[0]), MafiaHouse.class), Circle.class));

		server.setPhase(g[0], 600, 300);
		GameActivity a = open(g[0]);
		// In the night phase, 600, my own house is circled and the other player's Home is not.
		assertTrue(hasChild(first(a, MafiaHouse.class), Circle.class));
		assertFalse(hasChild(first(a, Home.class), Circle.class));

		long[] k = playing(me, 300, 300, 11, 1);
		// As role 11 in the day phase, 300, my KamikazeHouse is circled.
		assertTrue(hasChild(first(open(k[0]), KamikazeHouse.class), Circle.class));
	}

	// ---- 17: the day vote at the courthouse, each role's action at its house, pass on day one

	@Test
	public void dayOneVoteAtTheCourthouseSendsTheChosenPlayerOrAPass() throws Exception {
		long me = loginAs(uniqueName("vote")).getId();
		long[] g = playing(me, 300, 300, 1, 0, 2);
		GameActivity a = open(g[0]);
		tap(a, first(a, Courthouse.class));
		VoteFragment vote = card(a, VoteFragment.class);
		// On day one every player is listed with me first, and Pass is the last row.
		assertEquals(Arrays.asList(name(me), name(g[2]), name(g[3]), "Pass"), lines(vote.getView().findViewById(R.id.vote_content)));

		voteFor(vote, 1);
		// The action must reach the server before the toast is checked. My vote carries the phase
		// time 300 and type 3.
		await(() -> server.call(me, "GET", "game/" + g[0] + "/action").contains(action(me, g[2], 300, 3)));
		await(() -> ("You voted for " + name(g[2])).equals(ShadowToast.getTextOfLatestToast()));

		voteFor(vote, 3);
		// A pass is sent with target 0.
		await(() -> server.call(me, "GET", "game/" + g[0] + "/action").contains(action(me, 0, 300, 3)));
		await(() -> "You voted to pass.".equals(ShadowToast.getTextOfLatestToast()));

		// a player chosen after Pass takes its place, in the list and in the vote
		RadioGroup options = vote.getView().findViewById(R.id.vote_content);
		// Picks a player and then Pass before voting on row 2. Pass must end up unchecked and the
		// vote must go to g[3].
		options.getChildAt(1).performClick();
		options.getChildAt(3).performClick();
		voteFor(vote, 2);
		assertFalse(((RadioButton) options.getChildAt(3)).isChecked());
		await(() -> server.call(me, "GET", "game/" + g[0] + "/action").contains(action(me, g[3], 300, 3)));
		// settle lets any later toast land, so the last toast is the one for g[3].
		settle();
		assertEquals("You voted for " + name(g[3]), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachRoleActsAtItsOwnHouseInItsPhaseAndOthersSeeTheDescription() throws Exception {
		long me = loginAs(uniqueName("roles")).getId();
		// seven villagers fill the town, so the last four houses stand on its bottom row
		long[] g = playing(me, 600, 300, 0, 1, 1, 1, 1, 1, 1, 1, 2, 3, 4, 7, 9, 10, 12, 11);
		// Phase 600 is a night, so the courthouse is closed and each house's card depends on my
		// role.
		GameActivity a = open(g[0]);
		tap(a, first(a, Courthouse.class));
		assertEquals(a.getString(R.string.courthouse_closed), text(card(a, MessageFragment.class).getView(), android.R.id.text1));
		close(a);
		tap(a, first(a, SheriffOffice.class));
		// As role 0, the sheriff's office shows me a message card and no vote.
		assertNull(card(a, VoteFragment.class));
		assertNotNull(card(a, MessageFragment.class));
		close(a);
		tap(a, first(a, FramerHouse.class));
		assertNull(card(a, ChatFragment.class)); // its chat is the framer's alone
		close(a);

		// role, its house, the action it sends; the kamikaze acts by day, the others at night
		Object[][] houses = {{0, MafiaHouse.class, 0}, {2, SheriffOffice.class, 2}, {3, Hospital.class, 1}, {4, SniperHouse.class, 5},
				{7, CreeperHouse.class, 4}, {10, FramerHouse.class, 6}, {12, ToasterHouse.class, 8}, {9, GodfatherHouse.class, 0}, {11, KamikazeHouse.class, 7}};
		// Row i of each vote card is picked and g[1 + i] is expected as the target. Row 0 is me in
		// g[1], so the options must list players in ids order.
		for (int i = 0; i < houses.length; i++) {
			// The kamikaze uses phase 900 and every other role uses 600, matching the day and
			// night comment above.
			int type = (Integer) houses[i][2], time = houses[i][1] == KamikazeHouse.class ? 900 : 600;
			long target = g[1 + i];
			server.setRole(g[0], me, (Integer) houses[i][0]);
			server.setPhase(g[0], time, 300);
			// The role and phase change on the server only, so refresh is needed before tapping
			// the house.
			refresh(g[0]);
			tap(a, first(a, (Class<? extends Building>) houses[i][1]));
			voteFor(card(a, VoteFragment.class), i);
			await(() -> server.call(me, "GET", "game/" + g[0] + "/action").contains(action(me, target, time, type)));
			close(a);
		}
	}

	@Test
	public void laterVotesListOnlyTheLivingAndThisPhasesVotesAndAddPushedOnes() throws Exception {
		long me = loginAs(uniqueName("later")).getId();
		long[] g = playing(me, 300, 300, 1, 0, 2, 3);
		// This vote is cast in phase 300. After the switch to 900 it must not show among this
		// phase's recent actions.
		server.call(g[2], "POST", "game/" + g[0] + "/action", "target", "" + me, "action", "3");
		server.setPhase(g[0], 900, 300);
		server.call(g[3], "POST", "game/" + g[0] + "/action", "target", "" + g[2], "action", "3");
		// The killed g[4] must drop out of the vote options.
		server.killPlayer(g[0], g[4]);
		GameActivity a = open(g[0]);
		tap(a, first(a, Courthouse.class));
		VoteFragment vote = card(a, VoteFragment.class);
		// Past day one, Pass is gone and only the living are listed.
		assertEquals(Arrays.asList(name(me), name(g[2]), name(g[3])), lines(vote.getView().findViewById(R.id.vote_content)));
		ViewGroup recent = vote.getView().findViewById(R.id.recent_actions);
		await(() -> recent.getChildCount() > 0);
		// Only g[3]'s vote from phase 900 is listed.
		assertEquals(Arrays.asList(name(g[3]) + " voted for " + name(g[2]) + "."), lines(recent));

		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND"); // as the push service holds it
		// An ordered broadcast of a push carrying an action; all extras are strings.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "action").putExtra("game", "" + g[0])
				.putExtra("owner", "" + g[2]).putExtra("target", "" + me).putExtra("action", "3"), null);
		shadowOf(Looper.getMainLooper()).idle();
		// The pushed action is appended after the fetched one at index 1 and is also shown as a
		// toast.
		assertEquals(name(g[2]) + " voted for " + name(me) + ".", lines(recent).get(1));
		assertEquals(name(g[2]) + " has voted for " + name(me), ShadowToast.getTextOfLatestToast());
	}

	// ---- 18: chat for everyone, the mafia and the cop

	@Test
	public void townHallChatReadsTheNewestPageThenOlderOnesAndPosts() throws Exception {
		long me = loginAs(uniqueName("chat")).getId();
		long[] g = playing(me, 300, 300, 1, 0);
		// g[2] posts 25 town messages, numbered 0 to 24.
		for (int i = 0; i < 25; i++) server.call(g[2], "POST", "game/" + g[0] + "/chat", "audience", "0", "body", "hello " + i);
		GameActivity a = open(g[0]);
		tap(a, first(a, TownHall.class));
		ChatFragment chat = card(a, ChatFragment.class);
		// the newest page comes first; the list, showing its top rows, asks for the older one
		ListAdapter list = ((ListView) chat.getView().findViewById(android.R.id.list)).getAdapter();
		// A count of 25 means every message is in, not only the newest page.
		await(() -> list.getCount() == 25);
		List<String> rows = rows(chat);
		// Merged oldest first: row 0 is hello 0 and row 24 is hello 24.
		assertEquals(name(g[2]) + ": hello 0", rows.get(0));
		assertEquals(name(g[2]) + ": hello 24", rows.get(24));

		EditText input = chat.getView().findViewById(android.R.id.input);
		input.setText("hi all");
		chat.getView().findViewById(R.id.send_chat).performClick();
		// The post must reach the server and the input must clear.
		await(() -> server.call(g[2], "GET", "game/" + g[0] + "/chat?audience=0").contains("\"SenderID\":" + me + ",\"Body\":\"hi all\""));
		await(() -> input.getText().length() == 0);

		// a post that fails after the card has closed is dropped
		server.setDown(true);
		input.setText("lost");
		chat.getView().findViewById(R.id.send_chat).performClick();
		DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("building dialog");
		dialog.dismiss();
		a.getSupportFragmentManager().executePendingTransactions();
		settle();
		assertNull(chat.getActivity());
	}

	@Test
	public void mafiaAndCopChatsShowOnlyTheirAudienceAndTakeInputOnlyAtNight() throws Exception {
		long me = loginAs(uniqueName("side")).getId();
		// Roles 0, 2, 1 make me role 0 and g[2] role 2. The said array's index is the chat
		// audience each message is posted to.
		long[] g = playing(me, 300, 300, 0, 2, 1);
		String[] said = {"town", "plan", "badge"};
		for (int audience = 0; audience < 3; audience++)
			server.call(g[2], "POST", "game/" + g[0] + "/chat", "audience", "" + audience, "body", said[audience]);
		GameActivity a = open(g[0]);
		tap(a, first(a, MafiaHouse.class));
		ChatFragment chat = card(a, ChatFragment.class);
		// The mafia house shows only audience 1, and its input is hidden by day.
		assertEquals(Arrays.asList(name(g[2]) + ": plan"), rows(chat));
		assertEquals(View.GONE, chat.getView().findViewById(android.R.id.input).getVisibility());
		close(a);

		// As role 2, the sheriff's office shows only audience 2.
		server.setRole(g[0], me, 2);
		refresh(g[0]);
		tap(a, first(a, SheriffOffice.class));
		chat = card(a, ChatFragment.class);
		assertEquals(Arrays.asList(name(g[2]) + ": badge"), rows(chat));
		assertEquals(View.GONE, chat.getView().findViewById(android.R.id.input).getVisibility());
		close(a);

		// At night, phase 600, the cop's chat takes input.
		server.setPhase(g[0], 600, 300);
		refresh(g[0]);
		tap(a, first(a, SheriffOffice.class));
		assertEquals(View.VISIBLE, card(a, ChatFragment.class).getView().findViewById(android.R.id.input).getVisibility());
	}

	// ---- 19: the library's log and player list

	@Test
	public void theLibraryShowsTheLogByCycleAndTogglesToThePlayers() throws Exception {
		long me = loginAs(uniqueName("lib")).getId();
		// Roles 2, 0, 1 make me the cop, and g[3] is killed before the log is read.
		long[] g = playing(me, 300, 300, 2, 0, 1);
		server.killPlayer(g[0], g[3]);
		// The three entries become the three non-header lines expected below: g[3] killed by the
		// mafia, my finding on g[2], and g[2]'s execution on day 1.
		server.addLog(g[0], 0, 0, 0, 0, g[3], null);
		server.addLog(g[0], me, 2, 0, 6, g[2], Collections.singletonMap("isMafia", true));
		server.addLog(g[0], 0, 1, 300, 7, g[2], null);
		GameActivity a = open(g[0]);
		tap(a, first(a, Library.class));
		LogFragment log = card(a, LogFragment.class);
		List<String> logged = Arrays.asList("NIGHT 1", name(g[3]) + ", the VILLAGER, was killed by the Mafia.",
				"You've learned that " + name(g[2]) + " is in cahoots with the Mafia!",
				"DAY 1", name(g[2]) + ", the UNKNOWN, has been executed for the crimes (s)he surely committed.");
		assertEquals(logged, rows(log));

		TextView toggle = log.getView().findViewById(android.R.id.button1);
		// The toggle switches to the player list, and its label then offers the logs.
		toggle.performClick();
		assertEquals(a.getString(R.string.view_logs), toggle.getText().toString());
		ListView list = log.getView().findViewById(android.R.id.list);
		List<String> players = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// a role shows for me and for the dead only
			players.add(text(row, R.id.username) + (row.findViewById(R.id.detail).getVisibility() == View.VISIBLE ? " +role" : ""));
		}
		// Rows follow the game's player order, and only me and the dead g[3] show a role.
		assertEquals(Arrays.asList(name(me) + " +role", name(g[2]), name(g[3]) + " +role"), players);
		toggle.performClick();
		assertEquals(a.getString(R.string.view_players), toggle.getText().toString());
		// Toggling back must show the same log rows again.
		assertEquals(logged, rows(log));
	}

	@Test
	public void logEntriesNameWhatTheyLearnedWhoWonAndUnknownsPlainly() throws Exception {
		long me = loginAs(uniqueName("learn")).getId();
		// Roles 7, 2, 0 make me role 7; each entry below is expected as one line under a single
		// NIGHT 1 header.
		long[] g = playing(me, 300, 300, 7, 2, 0);
		server.addLog(g[0], me, 2, 0, 6, g[3], Collections.singletonMap("isMafia", false));
		server.addLog(g[0], me, 7, 0, 8, g[2], Collections.singletonMap("visitedBy", g[3]));
		server.addLog(g[0], me, 7, 0, 8, g[3], null);
		// The unknown id 999999 must read as "Missing No." An entry without visitedBy names the
		// visitor "Someone".
		server.addLog(g[0], 0, 1, 0, 5, 999999, null);
		server.addLog(g[0], 0, 1, 0, 20, me, null);
		server.addLog(g[0], 0, 1, 0, 13, 0, Collections.singletonMap("faction", 1));
		GameActivity a = open(g[0]);
		tap(a, first(a, Library.class));
		assertEquals(Arrays.asList("NIGHT 1", "You've learned that " + name(g[3]) + " is clean.",
				"While stalking " + name(g[2]) + " you noticed (s)he was visited by " + name(g[3]),
				"While stalking " + name(g[3]) + " you noticed (s)he was visited by Someone",
				"The police investigated the residence of Missing No.", "UNKNOWN EVENT", "The Village has won the game!"),
				rows(card(a, LogFragment.class)));
	}

	// ---- 20: the dead

	@Test
	public void aDeadPlayerSeesTheDeathCardOnceAndTheDeadLeaveTheTown() throws Exception {
		long me = loginAs(uniqueName("dead")).getId();
		// Roles 1, 2, 0, 3; both me and the cop g[2] die before the screen opens.
		long[] g = playing(me, 300, 300, 1, 2, 0, 3);
		server.killPlayer(g[0], me);
		server.killPlayer(g[0], g[2]);
		GameActivity a = open(g[0]);

		CardDialog dead = deathCard(a);
		assertEquals(a.getString(R.string.dialog_dead_message), text(cardIn(dead, MessageFragment.class).getView(), android.R.id.text1));
		// The role icon gains a Sprite child for the dead player.
		assertTrue(hasChild(first(a, IconSprite.class), Sprite.class));
		// my villager and the cop's are gone, and our houses are for sale
		assertEquals(Arrays.asList(0, 3), villagers(a));
		// Only the dead players' houses go up for sale.
		assertTrue(first(a, SheriffOffice.class).checkForSale());
		assertTrue(first(a, Home.class).checkForSale());
		assertFalse(first(a, MafiaHouse.class).checkForSale());
		assertFalse(first(a, Hospital.class).checkForSale());

		dead.dismiss();
		// After it is dismissed, a fresh open of the same game shows no death card.
		assertNull(deathCard(open(g[0])));
	}

	/** The dead card is the dialog shown without a tag. */
	private static CardDialog deathCard(GameActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof CardDialog && f.getTag() == null) return (CardDialog) f;
		return null;
	}

	@Test
	public void oneDeadOfTwoSharingARoleSellsOnlyOneOfTheirHouses() throws Exception {
		long[] g = playing(loginAs(uniqueName("twin")).getId(), 300, 300, 0, 1, 1);
		// Two players share role 1 and one of them dies.
		server.killPlayer(g[0], g[3]);
		GameActivity a = open(g[0]);
		assertEquals(Arrays.asList(0, 1), villagers(a));
		List<Home> homes = inScene(a, Home.class);
		// Exactly one of the two Homes is for sale, whichever it is.
		assertEquals(1, (homes.get(0).checkForSale() ? 1 : 0) + (homes.get(1).checkForSale() ? 1 : 0));
	}

	// ---- 21: back

	@Test
	public void backFromTheGameScreenGoesHome() throws Exception {
		// Time 0 is a night phase; the dispatcher routes to the game screen.
		long[] g = playing(loginAs(uniqueName("back")).getId(), 0, 300, 1, 0);
		Intent dispatch = new Intent(app, GameDispatchActivity.class).putExtra(Constants.ARGUMENT_KEY, g[0]);
		ActivityController<GameDispatchActivity> dc = Robolectric.buildActivity(GameDispatchActivity.class, dispatch).setup();
		await(() -> shadowOf(dc.get()).peekNextStartedActivity() != null);
		ActivityController<GameActivity> gc = Robolectric.buildActivity(GameActivity.class, shadowOf(dc.get()).getNextStartedActivity()).setup();
		run(600);
		// The dispatcher is stopped as if the game screen covered it.
		dc.pause().stop();

		gc.get().onBackPressed();
		Intent home = shadowOf(gc.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Back starts home with a cleared task and finishes the game screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(gc.get().isFinishing());
		gc.pause().stop().destroy();

		// the dispatcher left beneath the game sends home too when it comes back, in a new cleared task
		dc.restart().start();
		Intent aborted = shadowOf(dc.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), aborted.getComponent().getClassName());
		// The flags must equal exactly new task plus clear task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, aborted.getFlags());
	}
}
