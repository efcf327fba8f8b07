package com.quanovex.mafia.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.quanovex.mafia.GameDispatchActivity;
import com.quanovex.mafia.HomeActivity;
import com.quanovex.mafia.R;
import com.quanovex.mafia.util.Constants;

/**
 * Notification ids group the push types: 0 for game start and game over, 1 for kick, action, chat
 * and untyped messages, 3 for invites. A new notification replaces a showing one with the same id,
 * so a chat push replaces an action notification.
 */
public class MafiaIntentService extends GcmIntentService {
	
	private static final String TAG = MafiaIntentService.class.getSimpleName();
	
	/**
	 * Special notification id for notifications of unknown type. These are
	 * posted with their message as tag, so that each distinct message gets
	 * its own notification.
	 */
    private static final int NO_ID = -1243;

	/* (non-Javadoc)
	 * @see com.quanovex.mafia.gcm.GcmIntentService#onNotification(android.os.Bundle, android.content.Context)
	 */
	@Override
	protected void onNotification(Bundle data, Context context) {
		// The keys "type" and "Message" must match the payload exactly, including case.
		String type = data.getString("type");
		String message = data.getString("Message");
		long gameId;
		
		// A push without a type key is logged and dropped.
		if(type == null) {
			Log.i(TAG, "Received null notification type");
		} else if ("".equals(type)) {
			// a notification without a type is still shown if it carries a message
			if(!TextUtils.equals(message, ""))
				sendNotification(1, message, HomeActivity.class);
		} else if (type.equals("gamestart")) {
			// "game" must be a decimal string; parseLong throws otherwise.
			gameId = Long.parseLong(data.getString("game"));
			sendNotification(0, message, gameId);
		} else if (type.equals("kick")) {
			sendNotification(1, message, HomeActivity.class);
		} else if (type.equals("action")) {
			gameId = Long.parseLong(data.getString("game"));
			sendNotification(1, message, gameId);
		} else if (type.equals("invite")) {
			gameId = Long.parseLong(data.getString("game"));
			sendNotification(3, message, gameId);
		} else if (type.equals("gameover")) {
			gameId = Long.parseLong(data.getString("game"));
			sendNotification(0, message, gameId);
		} else if (type.equals("chat")) {
			gameId = Long.parseLong(data.getString("game"));
			sendNotification(1, message, gameId);
		} else {
			// if this notification is for a general type, but is not used in order of
			// precedence above, then still note that this went to the device
			sendNotification(NO_ID, message, HomeActivity.class);
		}
	}
	
	/**
	 * Sends a notification that opens the GameDispatchActivity for the
	 * given game, with the HomeActivity as its parent.
	 * 
	 * @param id - the notification id; 0 and 3 also add sound and vibration
	 * @param message - the text shown to the user
	 * @param gameID - the game to open
	 */
    private void sendNotification(int id, String message, long gameID) {
        Intent intent = new Intent(this, GameDispatchActivity.class);
        intent.putExtra(Constants.ARGUMENT_KEY, gameID);
        // A service context has no task of its own, so NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Pressing back from the game leads to HomeActivity.
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        // The game's id is the request code, so each game keeps its own PendingIntent; UPDATE_CURRENT
        // refreshes that game's extras.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(
            (int) gameID,
            PendingIntent.FLAG_UPDATE_CURRENT
        );
        
        sendNotification(id, message, contentIntent);
    }
	
	/**
	 * Sends a notification that opens the specified Activity.
	 * 
	 * @param id - the notification id; 0 and 3 also add sound and vibration
	 * @param message - the text shown to the user
	 * @param cls - the activity to open
	 */
	private void sendNotification(int id, String message, Class<? extends Activity> cls) {
		Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With no flags, an existing PendingIntent for the same activity is reused unchanged.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		sendNotification(id, message, contentIntent);
	}
	
	/**
	 * Builds and posts the notification.
	 * 
	 * @param id - the notification id; 0 and 3 also add sound and vibration
	 * @param message - the text shown to the user
	 * @param contentIntent - the intent fired when the notification is tapped
	 */
    private void sendNotification(int id, String message, PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_ic_godfather)
        .setContentTitle(getString(R.string.app_name))
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(message))
        .setContentText(message);
        // The notification is removed when tapped.
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        
        // lights are always on for these notifications
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // game start, game over and invites also make a sound and vibrate
        if(id == 0 || 
        		id == 3) {
        	// Only ids 0 and 3 get sound and vibration, which covers game start, game over and
        	// invites.
        	notification.defaults |= Notification.DEFAULT_VIBRATE;
        	notification.defaults |= Notification.DEFAULT_SOUND;
        }
        
        // unknown types are tagged with their message
        if (id == NO_ID) {
        	// Tag and id together identify the notification: the same message replaces itself, and
        	// different messages stack.
        	notificationManager.notify(message, NO_ID, notification);
        } else {
        	notificationManager.notify(id, notification);
        }
    }
}
