/*
 * Scans the in-app purchases the billing service still reports as owned, asks the game server to
 * credit each one to the player's wallet, and consumes a purchase once the server confirms the
 * credit or says it was applied before. The scan runs on the AsyncTask background thread and pages
 * through results with the continuation token until none remains. Crediting goes through the api's
 * wallet with Volley listeners, so consumption happens in the response callback after the server
 * replies, possibly after doInBackground has returned.
 */
package com.quanovex.mafia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanovex.mafia.api.MafiaApi;
import com.quanovex.mafia.api.model.Wallet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumePurchasesTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used by the paging loop and again inside the wallet response callbacks, so the binding is
     * needed until those callbacks run.
     */
    private IInAppBillingService billing;
    private String packageName;
    private MafiaApi api;

    public ConsumePurchasesTask(IInAppBillingService billing, String packageName, MafiaApi api){
        this.billing = billing;
        this.packageName  = packageName;
        this.api = api;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String continuationToken = null;

            do {
                // API version 3 with product type "inapp"; a null token asks for the first page.
                Bundle items = this.billing.getPurchases(3, this.packageName, "inapp", continuationToken);

                int response = items.getInt("RESPONSE_CODE");
                // A non-zero response code skips this page's items.
                if(response == 0){
                    ArrayList<String> skus = items.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchases = items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = items.getStringArrayList("INAPP_DATA_SIGNATURE");
                    // Null on the last page, which ends the do-while loop.
                    continuationToken = items.getString("INAPP_CONTINUATION_TOKEN");

                    Log.i("Mafia", "" + skus);
                    // Purchase data holds purchase tokens, so only the count is logged
                    Log.i("Mafia", "" + (purchases == null ? null : purchases.size()));
                    Log.i("Mafia", "" + signatures);

                    if(purchases != null) {
                        for (int i = 0; i < purchases.size(); i++) {
                            try {
                                JSONObject purchaseItem = new JSONObject(purchases.get(i));
                                final String productId = purchaseItem.getString("productId");
                                final String purchaseToken = purchaseItem.getString("purchaseToken");

                                // addCredit returns at once; the listener runs only when the
                                // server answers, not inside this loop.
                                this.api.getWallet().addCredit(this.api, purchaseToken, productId, new Response.Listener<Wallet>() {
                                    @Override
                                    public void onResponse(Wallet wallet) {
                                        // Consuming only after a credit is confirmed, or already
                                        // recorded, leaves any purchase the server rejected still
                                        // owned, so a later scan sends it again.
                                        if (wallet.isValid() || wallet.getErrorMessage().contains("already been applied")) {
                                            try {
                                                int status = billing.consumePurchase(3, packageName, purchaseToken);
                                                if(status != 0){
                                                    Log.e("Mafia", String.format("Consume purchase failed: %d", status));
                                                }

                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    // On a network or server error nothing is consumed, so the
                                    // purchase stays in the list the next scan reads.
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }
                                });

                            } catch (JSONException e) {
                                // A purchase entry that is not valid JSON or lacks either field is
                                // skipped; the remaining entries still go through.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }while(continuationToken != null);
        } catch (RemoteException e) {
            // A RemoteException from getPurchases abandons the rest of the scan.
            e.printStackTrace();
        }

        return null;
    }
}
