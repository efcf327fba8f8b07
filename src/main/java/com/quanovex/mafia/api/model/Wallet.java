/*
 * Holds an account balance of coins, consumable counts and unlocked products, and sends the
 * requests that read or change it through the api's queue. get fetches the balance, makePurchase
 * spends on a product and addCredit reports a store purchase. Each of the three hands the server's
 * reply, parsed as a new Wallet, to the given listener, or hands the failure to the error
 * listener. The lookup methods read only the parsed lists and treat a missing list as empty.
 */
package com.quanovex.mafia.api.model;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.quanovex.mafia.api.ApiConfig;
import com.quanovex.mafia.api.GsonRequest;
import com.quanovex.mafia.api.MafiaApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wallet
extends ErrorModel {
   private int Coins;
   private List<Consumable> Consumables;
   private List<Unlock> Unlocks;

   /**
    * Static because no existing wallet is needed; the GET carries no body and the reply arrives
    * asynchronously.
    */
   public static void get(MafiaApi api, Response.Listener<Wallet> callback, Response.ErrorListener errorCallback) {
      api.add(new GsonRequest<>(ApiConfig.GET_BALANCE, Wallet.class, null, callback, errorCallback));
   }

   public int getCoins() {
      return this.Coins;
   }

   /**
    * Returns the Quantity of the first consumable whose ProductID is unlock_role_chance, or 0 when
    * the list is missing or has no such entry.
    */
   public int getRoleChanceTokens() {
      if (this.Consumables != null) {
         for (Consumable consumable : this.Consumables) {
            if (consumable.ProductID.equals(ProductID.unlock_role_chance)) {
               return consumable.Quantity;
            }
         }
      }
      return 0;
   }

   /**
    * True once any unlock entry has the given product; a null list counts as no unlocks.
    */
   public boolean isUnlocked(final ProductID product) {
      if (this.Unlocks != null) {
         for (Unlock unlock : this.Unlocks) {
            if (unlock.ProductID.equals(product)) return true;
         }
      }
      return false;
   }

   /**
    * Does not change this object; the updated balance comes back as a new Wallet in callback.
    */
   public void makePurchase(MafiaApi api, final ProductID productID, Response.Listener<Wallet> callback, Response.ErrorListener errorCallback) {
      // As a POST, the getParams() map is sent as the form body.
      api.add(new GsonRequest<Wallet>(Request.Method.POST, ApiConfig.MAKE_PURCHASE, Wallet.class, null, callback, errorCallback){

         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            params.put("productid", productID.name());
            return params;
         }
      });
   }

   /**
    * productId is sent as a raw string, unlike makePurchase which sends the enum name; market is
    * fixed to googleplay.
    */
   public void addCredit(MafiaApi api, final String purchaseToken, final String productId, Response.Listener<Wallet> callback, Response.ErrorListener errorCallback) {
      api.add(new GsonRequest<Wallet>(Request.Method.POST, ApiConfig.ADD_CREDIT, Wallet.class, null, callback, errorCallback){

         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            params.put("purchasetoken", purchaseToken);
            params.put("productid", productId);
            params.put("market", "googleplay");
            return params;
         }
      });
   }

}
