/*
 * Routes the wakeful broadcasts handled by GcmBroadcastReceiver to MafiaIntentService in this
 * app's own package.
 */
package com.quanovex.mafia.gcm;

import android.content.ComponentName;
import android.content.Context;

public class MafiaBroadcastReceiver extends GcmBroadcastReceiver {

	/* (non-Javadoc)
	 * @see com.quanovex.mafia.gcm.GcmBroadcastReceiver#getComponent(android.content.Context)
	 */
	@Override
	public ComponentName getComponent(Context context) {
		return new ComponentName(context.getPackageName(), MafiaIntentService.class.getName());
	}
}
