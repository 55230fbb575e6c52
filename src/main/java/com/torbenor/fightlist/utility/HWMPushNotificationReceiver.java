package com.torbenor.fightlist.utility;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push from HWMUtility.sendPushNotification goes the way of a local notification
 * (HWMLocalNotificationReceiver): its alert is shown as a notification that opens Home on the
 * match, and the open screens get it as the PARSE_PUSH_NOTIFICATIONS_BROADCAST.
 */
public class HWMPushNotificationReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        try {
            JSONObject data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
            context.sendBroadcast(HWMUtility.getLocalNotificationIntent(context, data.optString("alert"),
                    data.optString("matchId", null), data.optString("notificationType", null)));
        } catch (JSONException e) {
            Log.d("FightList", e.toString());
        }
    }
}
