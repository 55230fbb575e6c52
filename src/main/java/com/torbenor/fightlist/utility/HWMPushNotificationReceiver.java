package com.torbenor.fightlist.utility;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.torbenor.fightlist.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push from HWMUtility.sendPushNotification: the open screens get it as the
 * PARSE_PUSH_NOTIFICATIONS_BROADCAST, and its alert is posted as a notification that opens Home
 * on the match.
 */
public class HWMPushNotificationReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        try {
            JSONObject data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
            String matchId = data.optString("matchId", null);
            String notificationType = data.optString("notificationType", null);

            Intent pushNotificationsIntent = new Intent();
            pushNotificationsIntent.setAction(HWMConstants.PARSE_PUSH_NOTIFICATIONS_BROADCAST);
            pushNotificationsIntent.putExtra("notificationType", notificationType);
            pushNotificationsIntent.putExtra("matchId", matchId);
            context.sendBroadcast(pushNotificationsIntent);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(HWMNotificationId.getID(), HWMUtility.buildNotification(context, context.getString(R.string.app_name),
                    data.optString("alert"), matchId, notificationType));
        } catch (JSONException e) {
            Log.d("FightList", e.toString());
        }
    }
}
