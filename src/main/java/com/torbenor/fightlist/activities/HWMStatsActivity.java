/*
 * Shows one user's stats screen. It builds a vertical layout in code and fills it from intent
 * extras. There are two launch modes. When "comesFromStats" is true, only the object id and first
 * name arrive and the stats view is built from those. Otherwise the caller also passes a stats
 * string, gender and ranking points. The view calls back through HWMIStats: tapping an opponent
 * stacks another instance of this activity for a result. Choosing to play finishes with
 * STATS_PLAY_AGAINST, and onActivityResult forwards that code, so the whole stack of stats screens
 * unwinds to the original caller.
 */
package com.torbenor.fightlist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIStats;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.views.home.stats.HWMStatsView;

public class HWMStatsActivity extends HWMBaseActivity implements HWMIStats {

    private String userObjectId, userStatsString, userGender, userFirstName;
    private LinearLayout mainLayout;
    private int userRankingPoints;
    /**
     * Assigned from getBooleanExtra with a false default, so it holds a value after onCreate even
     * when the extra is absent.
     */
    private Boolean comesFromStats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting Layout
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainColor));
        setContentView(mainLayout);

        userObjectId = getIntent().getStringExtra("userObjectId");
        comesFromStats = getIntent().getBooleanExtra("comesFromStats", false);
        HWMStatsView statsView;
        // Stats screens opened from another stats screen carry only id and name, so they take the
        // lighter constructor.
        if (comesFromStats) {
            userFirstName = getIntent().getStringExtra("userFirstName");
            statsView = new HWMStatsView(this, this, userObjectId, userFirstName, this);
        } else {
            userStatsString = getIntent().getStringExtra("userStats");
            userGender = getIntent().getStringExtra("userGender");
            userFirstName = getIntent().getStringExtra("userFirstName");
            // A caller that omits the ranking extra gets the shared starting value rather than
            // zero.
            userRankingPoints = getIntent().getIntExtra("userRankingPoints", HWMConstants.RANKING_START_POINTS);
            // In this mode the "userGender" extra must be present, because equals is called on it
            // directly; any value other than "female" counts as not female.
            statsView = new HWMStatsView(this, this, userObjectId, userStatsString, userFirstName, userGender.equals("female"), userRankingPoints, this);
        }

        // Zero height with weight 1 makes the stats view take all vertical space that is left
        // after the bottom strip added next.
        mainLayout.addView(statsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Called after the stats view is added, so the strip sits below it.
        addBottomBarCutout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a nested stats screen's "play against" result is handled, by finishing this one
        // with the same code.
        if (requestCode == HWMConstants.STATS_REQUEST_CODE) {
            if (resultCode == HWMConstants.STATS_PLAY_AGAINST) {
                // new match
                startNewMatch();
            }
        }
    }

    @Override
    public void showOpponentUserStats(String clickedUserObjectId, String clickedUserFirstName) {
        // A null, empty or whitespace-only id opens nothing.
        if (clickedUserObjectId != null && !clickedUserObjectId.trim().isEmpty()) {
            Intent intent = new Intent(this, HWMStatsActivity.class);
            intent.putExtra("comesFromStats", true);
            intent.putExtra("userObjectId", clickedUserObjectId);
            intent.putExtra("userFirstName", clickedUserFirstName);
            // Started for a result so that a match started from the nested screen reaches
            // onActivityResult here.
            safedk_HWMStatsActivity_startActivityForResult_a5b62e360d0c7a8b21f875d86e2be37c(this, intent, HWMConstants.STATS_REQUEST_CODE);
        }
    }

    @Override
    public void startNewMatch() {
        Intent result = new Intent();
        // The intent carries no extras; callers only read the result code.
        setResult(HWMConstants.STATS_PLAY_AGAINST, result);
        finish();
    }

    /**
     * Adds a full-width dark strip below the stats view that starts at zero height and is
     * registered with the shared HWMWindowInsetsManager instance.
     */
    private void addBottomBarCutout() {
        LinearLayout bottomCutOutLayout = new LinearLayout(this);
        bottomCutOutLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        mainLayout.addView(bottomCutOutLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        HWMWindowInsetsManager.getInstance().registerBottomView(bottomCutOutLayout);
    }

    // Logs the call, then starts the activity; a null intent is ignored
    public static void safedk_HWMStatsActivity_startActivityForResult_a5b62e360d0c7a8b21f875d86e2be37c(HWMStatsActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/torbenor/fightlist/activities/HWMStatsActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
