/*
 * Asks the Google Play in-app billing service for details of the given product ids on a background
 * thread, then passes the reply Bundle to the listener on the main thread.
 */
package com.quanovex.mafia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;

public class GetSkuDetailsTask extends AsyncTask<String, Void, Bundle> {
	private IInAppBillingService billing;
	private String packageName;
	private Response.Listener<Bundle> listener;

	public GetSkuDetailsTask(IInAppBillingService billing, String packageName, Response.Listener<Bundle> listener) {
		this.billing = billing;
		this.packageName = packageName;
		this.listener = listener;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle = null;
		try {
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(params));
			Bundle bundleItems = new Bundle();
			bundleItems.putStringArrayList("ITEM_ID_LIST", list);
			// Uses billing API version 3 and the "inapp" product type, with the ids listed under
			// ITEM_ID_LIST.
			bundle = billing.getSkuDetails(3, packageName, "inapp", bundleItems);
		} catch (RemoteException e) {
			// On a RemoteException the bundle stays null, and the listener receives null.
			e.printStackTrace();
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// Runs on the main thread; the listener must cope with a null result.
		listener.onResponse(result);
	}

}
