/*
 * Turns a broadcast carrying a notification_message extra into a system notification titled with
 * that message, whose tap opens ZH2Activity with the same message attached. Exceptions, including
 * a missing extras bundle, and NoSuchMethodError are caught, so onReceive then returns without
 * posting anything.
 */
package com.caltabex.zhj2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String msg = intent.getExtras().getString("notification_message");
			Log.i("ZH2", "Local notification recieved: " + msg);

			// create the intent to launch the game
			Intent gameIntent = new Intent(context, ZH2Activity.class);
			// NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP closes
			// activities above an existing ZH2Activity instead of stacking another.
			gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			gameIntent.putExtra("notification_message", msg);
			// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
			// tap delivers the newest message.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					gameIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// build the notification
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The vibration pattern alternates wait and buzz times in milliseconds, starting with
			// a 0 ms wait.
			Notification notification = new Notification.Builder(context)
					.setContentTitle(msg)
					.setContentText("Let's go kill some zombies!")
					.setSmallIcon(R.drawable.not_icon).setAutoCancel(true)
					.setVibrate(
							new long[] { 0, 200, 50, 150, 50, 100, 50, 50 })
					.setContentIntent(pendingIntent).build();
			// The id is always 0, so each notification replaces the previous one.
			notificationManager.notify(0, notification);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoSuchMethodError e) {
		}
	}
}
