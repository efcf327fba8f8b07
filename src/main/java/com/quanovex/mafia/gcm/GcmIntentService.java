package com.quanovex.mafia.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handles the pushes GcmBroadcastReceiver forwards: each message's extras go to onNotification,
 * and the receiver's wake lock is released afterwards, whatever happens.
 */
public abstract class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                onNotification(extras, this);
            }
        } finally {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    protected abstract void onNotification(Bundle data, Context context);
}
