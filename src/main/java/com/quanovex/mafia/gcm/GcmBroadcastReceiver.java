/*
 * Forwards each received broadcast to the service a subclass names in getComponent, starting it as
 * a wakeful service and then setting the result code to RESULT_OK.
 */
package com.quanovex.mafia.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {    	
    	// The incoming intent itself is retargeted to this component, so its extras reach the
    	// service unchanged.
    	ComponentName comp = getComponent(context);
    	
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, 
        		(intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
    
    public abstract ComponentName getComponent(Context context);
}
