// Stand-in for the Parse SDK's ParsePushBroadcastReceiver: takes the push intent the Parse push service delivers (action com.parse.push.intent.RECEIVE, the push's data as JSON under the extra com.parse.Data) and hands it to onPushReceive.
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String KEY_PUSH_DATA = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_RECEIVE.equals(intent.getAction())) {
            onPushReceive(context, intent);
        }
    }

    /** The SDK's own notification is left out: the app's receiver overrides this. */
    protected void onPushReceive(Context context, Intent intent) {
    }
}
