// Stand-in for the Play Store's billing service: it answers unpaid. Every asked item has a price,
// a buy intent opens no purchase screen (the flow comes back cancelled), and nothing is owned.
// Only test code may put owned purchases in `purchases`; nothing else here sets them.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StubBillingService extends Service {
    public static final String PRICE = "$0.99";
    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Purchase data JSON (productId, purchaseToken, purchaseState) of owned items. */
    public static final List<String> purchases = new ArrayList<String>();

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Every API version and item type is answered as supported, whereas the Play Store
                // returns a nonzero code for API versions it does not support.
                return RESULT_OK;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    try {
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", PRICE).put("title", sku).toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                Bundle result = response(RESULT_OK);
                result.putStringArrayList("DETAILS_LIST", details);
                return result;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                // No activity answers this intent, so no purchase is ever made through it.
                Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
                Bundle result = response(RESULT_OK);
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(StubBillingService.this, 0, buy, 0));
                return result;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                // The type and continuation token are ignored, and all purchases come in one
                // answer with no INAPP_CONTINUATION_TOKEN; the Play Store filters by type and may
                // page.
                ArrayList<String> skus = new ArrayList<String>();
                ArrayList<String> data = new ArrayList<String>();
                ArrayList<String> signatures = new ArrayList<String>();
                synchronized (purchases) {
                    for (String purchase : purchases) {
                        skus.add(field(purchase, "productId"));
                        data.add(purchase);
                        // Signatures are empty strings here, whereas the Play Store signs each
                        // purchase's data.
                        signatures.add("");
                    }
                }
                Bundle result = response(RESULT_OK);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                result.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
                return result;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (purchases) {
                    for (String purchase : purchases) {
                        if (purchaseToken.equals(field(purchase, "purchaseToken"))) {
                            purchases.remove(purchase);
                            return RESULT_OK;
                        }
                    }
                }
                return RESULT_ITEM_NOT_OWNED;
            }
        };
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).getString(name);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
