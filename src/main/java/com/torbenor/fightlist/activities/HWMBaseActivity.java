/*
 * Serves as a base Activity that locks the screen to portrait, draws edge to edge and wraps its
 * context through HWMLocaleManager. It works with the application controller: each pause starts
 * the controller's activity transition timer, and each resume stops it. If the controller's
 * wasInBackground flag is set at resume, onBecomeActive runs and removes notifications through the
 * notification manager singleton.
 */
package com.torbenor.fightlist.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.core.view.WindowCompat;

import com.torbenor.fightlist.controllers.HWMApplicationController;
import com.torbenor.fightlist.interfaces.HWMIBaseActivity;
import com.torbenor.fightlist.managers.HWMNotificationManager;
import com.torbenor.fightlist.utility.HWMLocaleManager;

public class HWMBaseActivity extends Activity implements HWMIBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        WindowCompat.enableEdgeToEdge(getWindow());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();


        Log.d("HWMDailyReward", "onResume");

        HWMApplicationController application = (HWMApplicationController) getApplication();
        if (application != null) {
            // wasInBackground is read before stopActivityTransitionTimer runs, so the check sees
            // the flag as it stood when this activity resumed.
            if (application.wasInBackground) {
                onBecomeActive();
            }
            application.stopActivityTransitionTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        HWMApplicationController application = (HWMApplicationController) getApplication();
        if (application != null) {
            application.startActivityTransitionTimer();
        }
    }

    @Override
    public void onBecomeActive() {
        Log.d("HWMBaseActivity", "On resume from background");
        HWMNotificationManager.getInstance().removeNotifications(this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is passed to super, so the activity's resources resolve through
        // whatever setLocale returns.
        super.attachBaseContext(HWMLocaleManager.setLocale(newBase));
    }
}
