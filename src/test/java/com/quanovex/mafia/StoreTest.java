/*
 * Tests the store screen against the server and StubBillingService. openStore gives a fresh
 * account coins and unlocks on the server, then waits until StoreActivity shows that balance and
 * its product buttons. tap and press drive the confirm dialogs, packs reads the coin-pack list,
 * and wallet asks the server for the balance directly, so each result is checked on both the
 * screen and the server. The Pre21ServiceBind shadow, applied to every test by @Config, lets the
 * app bind billing with an implicit intent.
 */
package com.quanovex.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StubBillingService;
import com.quanovex.mafia.api.model.ProductID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@Config(shadows = StoreTest.Pre21ServiceBind.class)
public class StoreTest extends AppTest {

	/**
	 * The device's rule for implicit service intents: Android refuses them only to apps targeting
	 * API 21 or later, and the app targets 19 to bind billing that way. Robolectric refuses them all.
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class Pre21ServiceBind extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent intent) {
			// Only a target of 21 or later gets Robolectric's check, which throws for an implicit
			// intent; below that, the bind goes through.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) super.validateServiceIntent(intent);
		}
	}

	/** Logs in a fresh account holding the given coins and opens the store once its wallet is shown. */
	private StoreActivity openStore(int coins, String... owned) throws Exception {
		long id = loginAs(uniqueName("shopper")).getId();
		server.grantCoins(id, coins);
		for (String product : owned) server.grantUnlock(id, product);
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// Waiting for both the granted balance and a product button keeps the tests from tapping
		// before the store has loaded.
		await(() -> coins(store).equals(String.valueOf(coins)) && item(store, ProductID.unlock_costume_toaster) != null);
		return store;
	}

	private static String coins(StoreActivity store) {
		return ((TextView) store.findViewById(R.id.store_coin_count)).getText().toString();
	}

	/** The store's button for a product, found by the tag the store gives it. */
	private static View item(StoreActivity store, ProductID product) {
		// findViewWithTag searches the whole window and matches the tag by equals, returning null
		// until that product's button exists.
		return store.getWindow().getDecorView().findViewWithTag(product);
	}

	/** The coin packs, in the order shown, as "coins price". */
	private static List<String> packs(StoreActivity store) {
		ViewGroup prices = (ViewGroup) store.findViewById(R.id.linearLayout1);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < prices.getChildCount(); i++) {
			View pack = prices.getChildAt(i);
			// Each pack row contributes its value and cost texts, e.g. "15 $0.99".
			out.add(((TextView) pack.findViewById(R.id.value)).getText() + " " + ((TextView) pack.findViewById(R.id.cost)).getText());
		}
		return out;
	}

	/** Taps a product; returns the confirm dialog it opens, or null when it opens none. */
	private static AlertDialog tap(StoreActivity store, ProductID product) {
		// Without the reset, a tap that opens no dialog would return the dialog from an earlier
		// tap instead of null.
		ShadowAlertDialog.reset();
		item(store, product).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; the dialog hands the press on through the main looper. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String wallet() {
		return server.call(api.getAccount().getId(), "GET", "store/balance");
	}

	@Test
	public void showsTheBalanceAndWhatIsOwnedThenSpendsCoinsOnAnUnlock() throws Exception {
		StoreActivity store = openStore(20, "unlock_costume_mafia");
		assertNull("an owned costume offers no purchase", tap(store, ProductID.unlock_costume_mafia));

		AlertDialog confirm = tap(store, ProductID.unlock_create_game);
		// unlock_create_game costs 15 coins, so the account's 20 coins drop to 5 once the purchase
		// is confirmed.
		assertEquals(store.getString(R.string.confirm_purchase, 15), shadowOf(confirm).getMessage().toString());
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		await(() -> coins(store).equals("5"));
		assertTrue(wallet().contains("unlock_create_game"));
		assertNull("the new unlock now counts as owned", tap(store, ProductID.unlock_create_game));
	}

	@Test
	public void tooFewCoinsAreRefusedAndNoSpendsNothing() throws Exception {
		StoreActivity store = openStore(12);
		press(tap(store, ProductID.unlock_create_game), DialogInterface.BUTTON_POSITIVE);
		// 12 coins are under the 15 needed, so the server refuses the purchase and the app toasts
		// the refusal.
		assertEquals("Insufficient Funds.", ShadowToast.getTextOfLatestToast());
		// Cancelling the villager costume must spend nothing: the wallet keeps 12 coins and an
		// empty unlock list.
		press(tap(store, ProductID.unlock_costume_villager), DialogInterface.BUTTON_NEGATIVE);
		settle();
		assertEquals("12", coins(store));
		String wallet = wallet();
		assertTrue(wallet, wallet.contains("\"Coins\":12") && wallet.contains("\"Unlocks\":[]"));
	}

	@Test
	public void buyingCoinsComesBackUnpaidAndCreditsNothing() throws Exception {
		StoreActivity store = openStore(3);
		await(() -> packs(store).size() == 4);
		String price = StubBillingService.PRICE;
		assertEquals(List.of("15 " + price, "50 " + price, "100 " + price, "200 " + price), packs(store));

		((ViewGroup) store.findViewById(R.id.linearLayout1)).getChildAt(1).performClick();
		ShadowActivity.IntentSenderRequest buy = shadowOf(store).getLastIntentSenderRequest();
		// Sending the buy intent reveals the product the app asked for; the second pack shown is
		// mafia_50_coins.
		buy.send();
		assertEquals("mafia_50_coins", shadowOf(app).getNextStartedActivity().getStringExtra("productId"));

		// A RESPONSE_CODE of 1 is the billing API's user-cancelled code, as if the purchase screen
		// had been closed without paying.
		shadowOf(store).callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		settle();
		assertEquals("3", coins(store));
		assertTrue(wallet().contains("\"Coins\":3"));
	}

	@Test
	public void aPaidPurchaseLeftOverIsCreditedOnceAndConsumed() throws Exception {
		String token = uniqueName("token");
		String paid = "{\"productId\":\"mafia_15_coins\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":\"0\"}";
		// purchases is static and the billing service iterates it under its own lock, so it is
		// edited under the same lock. A purchaseState of 0 means paid.
		synchronized (StubBillingService.purchases) { StubBillingService.purchases.add(paid); }
		try {
			openStore(1);
			await(() -> !StubBillingService.purchases.contains(paid));
			// The left-over purchase is credited once when the store opens (1 + 15 = 16) and is
			// then consumed.
			assertTrue(wallet().contains("\"Coins\":16"));

			// Paid again with a token the server already applied: consumed, not credited twice.
			synchronized (StubBillingService.purchases) { StubBillingService.purchases.add(paid); }
			Robolectric.buildActivity(StoreActivity.class).setup().get();
			await(() -> !StubBillingService.purchases.contains(paid));
			settle();
			// The server has already applied this token and refuses it, but the app still consumes
			// the purchase, so the balance stays at 16.
			assertTrue(wallet().contains("\"Coins\":16"));
		} finally {
			// The removal runs even when a check fails; otherwise the static list would carry the
			// purchase into later tests.
			synchronized (StubBillingService.purchases) { StubBillingService.purchases.remove(paid); }
		}
	}
}
