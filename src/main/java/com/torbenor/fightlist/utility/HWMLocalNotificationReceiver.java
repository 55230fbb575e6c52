/*
 * Handles the local-notifications broadcast. It posts the Notification carried in the intent under
 * the id extra, then, when the intent also names a match and a notification type, rebroadcasts
 * both under the push-notification action. That lets listeners for server pushes react to local
 * notifications the same way.
 */
package com.torbenor.fightlist.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HWMLocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(HWMConstants.LOCAL_NOTIFICATIONS_BROADCAST)) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    // A missing id extra falls back to 0, and posting again under an id already
                    // shown replaces that notification.
                    manager.notify(intent.getIntExtra(HWMConstants.LOCAL_NOTIFICATION_ID, 0),
                            (Notification) intent.getParcelableExtra(HWMConstants.LOCAL_NOTIFICATION));
                }

                String matchId = intent.getStringExtra("matchId");
                String notificationType = intent.getStringExtra("notificationType");

                // Both extras are required for the rebroadcast; otherwise the notification is only
                // displayed.
                if (matchId != null && notificationType != null) {

                    Intent localNotifiationsIntent = new Intent();
                    localNotifiationsIntent.setAction(HWMConstants.PARSE_PUSH_NOTIFICATIONS_BROADCAST);
                    localNotifiationsIntent.putExtra("notificationType", notificationType);
                    localNotifiationsIntent.putExtra("matchId", matchId);

                    context.sendBroadcast(localNotifiationsIntent);
                }
            }
        }
    }
}
