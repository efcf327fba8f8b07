// Stand-in for Google Cloud Messaging: registration hands out a device token, and fails with
// SERVICE_NOT_AVAILABLE while the device has no network. Delivery is the device's part: a
// com.google.android.c2dm.intent.RECEIVE broadcast with string extras.
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private String token;
    private Context context;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
