/*
 * Drives the open-games browser against the test server. It creates 21 games, then pages through
 * them by selecting the last data row until every one is listed. It checks that each game shows
 * once, with its name, player count and day length. Next it pulls down from the top twice, once
 * with the server down and once up, and finally taps a row to start the lobby. Paging, refresh and
 * the click all go through the activity's mAdapter, whose item ids the ids helper compares with
 * server game ids.
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameListTest extends AppTest {

	/**
	 * Collects the adapter's game ids in row order. Duplicates are kept, so the frequency check
	 * below can catch a page that was added twice.
	 */
	private static List<Long> ids(GameListActivity list) {
		List<Long> out = new ArrayList<>();
		for (int i = 0; i < list.mAdapter.getCount(); i++) out.add(list.mAdapter.getItem(i).getId());
		return out;
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullDown(View view) {
		// Every event shares the down time t, so the view reads them as one gesture; each move's
		// event time grows with y.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Drags in 5-pixel steps from y=15 to y=1000. The long drag is what the refresh assertion
		// after pullDown relies on.
		for (int y = 15; y <= 1000; y += 5)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1001, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	@Test
	public void browsesOpenGamesPageByPageRefreshesAndOpensOne() throws Exception {
		long owner = server.createAccount(uniqueName("owner"), "pw");
		List<Long> mine = new ArrayList<>();
		// Only game 20 gets 43200 seconds; the others get 180. So its cell reads "12hr days"
		// (43200 / 3600 = 12) and game 19's reads "3m days" (180 / 60 = 3).
		for (int i = 0; i < 21; i++) mine.add(server.createGame(owner, "open" + i, i == 20 ? 43200 : 180, false, 0, 0, 1, 1, 2, 3));
		String me = uniqueName("browser");
		loginAs(me);

		GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
		assertEquals(me, ((TextView) list.findViewById(R.id.title)).getText().toString());
		PullToRefreshListView pull = list.findViewById(android.R.id.list);
		ListView rows = pull.getRefreshableView();
		// The first page must be listed before the failing request below, or selecting the last
		// row would have nothing to select.
		await(() -> list.mAdapter.getCount() > 0);
		// a page that fails can be asked for again
		server.setDown(true);
		// Selecting the last row that is not a footer asks for the next page. With the server down
		// only a toast results, and the test later asks again.
		rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1);
		await(() -> ShadowToast.getLatestToast() != null);
		server.setDown(false);
		rows.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// scrolling to the end asks for the next page, until the newest games are in
		while (!ids(list).containsAll(mine)) {
			int before = list.mAdapter.getCount();
			rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1);
			await(() -> list.mAdapter.getCount() > before);
		}
		// One more scroll after every game is in, so any extra page request gets a chance to add
		// duplicates before the check.
		rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The list may hold other games as well, so only these 21 ids are checked, each for
		// exactly one occurrence.
		for (long id : mine) assertEquals(1, Collections.frequency(ids(list), id));
		// Rows carry their game id as the view tag, which is how single cells are found here.
		View last = rows.findViewWithTag(mine.get(20));
		assertEquals("open20", ((TextView) last.findViewById(R.id.game_list_cell_name)).getText().toString());
		assertEquals("1 / 6 players", ((TextView) last.findViewById(R.id.game_list_cell_player_count)).getText().toString());
		assertEquals("12hr days", ((TextView) last.findViewById(R.id.game_list_cell_day_length)).getText().toString());
		assertEquals("3m days", ((TextView) rows.findViewWithTag(mine.get(19)).findViewById(R.id.game_list_cell_day_length)).getText().toString());

		// a pull from the top reloads the first page in place of everything shown; one that fails
		// ends its spinner and keeps the list
		int shown = list.mAdapter.getCount();
		// The pull only works from the top, and settle lets the last page's reply land before the
		// server goes down.
		rows.setSelection(0);
		settle(); // the last page's reply is in
		server.setDown(true);
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		await(() -> !pull.isRefreshing());
		server.setDown(false);
		// A failed refresh must leave every paged row in place.
		assertEquals(shown, list.mAdapter.getCount());
		pullDown(pull);
		// A successful refresh replaces the long paged list with only the first page, so the count
		// drops below shown.
		await(() -> list.mAdapter.getCount() < shown && !pull.isRefreshing());
		List<Long> first = new ArrayList<>();
		// The expected first page is read straight from the server's JSON for an empty page token,
		// and its order must match the adapter's order.
		for (JsonElement g : JsonParser.parseString(server.call(owner, "GET", "game?pageToken=")).getAsJsonObject().getAsJsonArray("Games"))
			first.add(g.getAsJsonObject().get("ID").getAsLong());
		assertEquals(first, ids(list));

		View row = rows.findViewWithTag(first.get(0));
		// The click passes the game id as the item id. It must start the lobby and make that game
		// the api's current game.
		rows.performItemClick(row, rows.getPositionForView(row), first.get(0));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LobbyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals((long) first.get(0), api.getCurrentGame().getId());
	}
}
