package com.quanovex.mafia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StubBillingService;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Base of the app's tests: the stand-in server, billing in place, and waiting on replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubServer server;
	private static int names;

	protected Application app;
	protected MafiaApi api;

	@Before
	public void startDevice() throws Exception {
		server = StubServer.start();
		server.setDown(false);
		app = RuntimeEnvironment.getApplication();
		StubBillingService billing = Robolectric.setupService(StubBillingService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND"),
				new ComponentName(app, StubBillingService.class), billing.onBind(null));
		api = ApiConfig.getApi(app);
		api.setAccount(null);
		api.setCurrentGame(null);
		api.setWallet(null);
	}

	/** Replies still in flight land here, not in the next test, whose account they don't know. */
	@After
	public void letRepliesLand() throws Exception {
		settle();
	}

	/** A fresh name, as the server keeps its accounts across tests. */
	protected static String uniqueName(String base) {
		return base + (++names) + "_" + System.nanoTime() % 100000;
	}

	/** Runs the main looper until the condition holds (replies arrive from Volley's threads). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Lets pending requests finish: waits until the queue's replies stop coming. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** An account on the server, logged in through the app's own login call. */
	protected AccountModel loginAs(String name) throws Exception {
		if (server.accountId(name) == 0) server.createAccount(name, "pw");
		final AccountModel[] out = new AccountModel[1];
		AccountModel.fromCredentials(name, "pw").login(api, r -> out[0] = r, e -> { });
		await(() -> out[0] != null);
		api.setAccount(out[0]);
		return out[0];
	}

	/** Fetches the game as the current one, as the screens that open a game do. */
	protected void refresh(long game) throws Exception {
		final GameModel[] out = new GameModel[1];
		GameModel.getGame(api, r -> out[0] = r, e -> { }, game);
		await(() -> out[0] != null);
		api.setCurrentGame(out[0]);
	}

	/** The view showing exactly this text (buttons wired through android:onClick have no id). */
	protected static View byText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The class name of the screen the activity started last (and forgets it), or null. */
	protected static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Every visible text on the screen, in order. */
	protected static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) out.add(t.getText().toString());
			else if (t.getHint() != null) out.add("[" + t.getHint() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
