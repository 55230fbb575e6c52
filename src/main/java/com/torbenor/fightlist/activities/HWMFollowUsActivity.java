/*
 * Builds a settings screen in code: a vertical layout holding a zero-height cutout, a top bar and
 * a list of follow-us rows from HWMFollowUsAdapter. Tapping a default cell whose detail type is 1
 * or 2 first runs the matching one-time coin bonus check and then opens the matching social page.
 * Each page opens in the native app if possible and falls back to a web page in the browser when
 * that fails. The bonus checks read two flags, one on HWMUserManager and one in
 * HWMUserPreferences. Every page launch goes through a static helper that logs the call before
 * starting the activity.
 */
package com.torbenor.fightlist.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMFollowUsAdapter;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;

public class HWMFollowUsActivity extends HWMBaseActivity {

    private LinearLayout mainLayout;
    private HWMFollowUsAdapter followUsAdapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainLayout = new LinearLayout(this);
        this.mainLayout.setOrientation(LinearLayout.VERTICAL);
        this.mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainColor));
        this.mainLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        this.setContentView(this.mainLayout);

        // The top bar and its cutout are added before the list so they sit above it in the
        // vertical layout.
        this.initTopBar();

        this.initListView();
    }

    /**
     * Adds a full-width strip in the darker main color with zero height and hands it to the window
     * insets manager; it takes no space unless its height is changed after creation.
     */
    private void addTopBarCutout() {
        LinearLayout cutout = new LinearLayout(this);
        cutout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        cutout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        this.mainLayout.addView(cutout);
        HWMWindowInsetsManager.getInstance().registerTopView(cutout);
    }

    private void initTopBar() {
        this.addTopBarCutout();
        // The bar receives the title resource, the true flag and this activity itself, so it holds
        // a reference to the screen it sits on.
        HWMBasicTopBar topBar = new HWMBasicTopBar(this.mainLayout.getContext(), this, R.string.kSettingsFollowUs, true);
        this.mainLayout.addView(topBar);
    }

    private void initListView() {
        this.followUsAdapter = new HWMFollowUsAdapter(this.mainLayout.getContext());

        this.listView = new ListView(this.mainLayout.getContext());
        this.listView.setVerticalScrollBarEnabled(false);
        // Height 0 with weight 1 makes the list fill whatever vertical space the cutout and top
        // bar leave.
        this.listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        this.listView.setAdapter(this.followUsAdapter);
        this.listView.setDividerHeight(0);
        // With no divider and zero divider height, row spacing comes only from the adapter's
        // cells.
        this.listView.setDivider(null);
        this.listView.setItemsCanFocus(false);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only default cells react to taps; any other item type the adapter returns falls
                // through with no action.
                HWMFollowUsAdapter.HWMFollowUsAdapterItem followUsAdapterItem = (HWMFollowUsAdapter.HWMFollowUsAdapterItem) HWMFollowUsActivity.this.listView.getItemAtPosition(position);
                if (followUsAdapterItem instanceof HWMFollowUsAdapter.HWMFollowUsDefaultCell) {
                    HWMFollowUsAdapter.HWMFollowUsDefaultCell followUsCell = (HWMFollowUsAdapter.HWMFollowUsDefaultCell) followUsAdapterItem;
                    if (followUsCell == null) {
                        return;
                    }
                    // The detail type picks the network: 1 runs the Facebook bonus check then
                    // opens its page, 2 does the same for Twitter, and any other value does
                    // nothing. The bonus is applied on the tap itself, before the page launch.
                    switch (followUsCell.cellDetailType) {
                        case 1:
                            /*
                            Facebook
                             */
                            HWMFollowUsActivity.this.addBonusIfNecessaryForFacebook();
                            HWMFollowUsActivity.this.openFacebookPage();
                            break;
                        case 2:
                            /*
                            Twitter
                             */
                            HWMFollowUsActivity.this.addBonusIfNecessaryForTwitter();
                            HWMFollowUsActivity.this.openTwitterPage();
                            break;
                    }
                }
            }
        });
        this.mainLayout.addView(this.listView);
    }

    private void openFacebookPage() {
        try {
            // getPackageInfo throws when the Facebook app package is absent, which skips the app
            // link and sends control to the web page in the catch branch; a failure to start the
            // app link lands there too.
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            safedk_HWMFollowUsActivity_startActivity_146101b96a686686fa694e3d8ab4dd52(this, new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "183150822024666"))); //Trys to make intent with FB's URI
        } catch (Exception e) {
            safedk_HWMFollowUsActivity_startActivity_146101b96a686686fa694e3d8ab4dd52(this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/183150822024666"))); //catches and opens a url to the desired page
        }
    }

    /**
     * Unlike the Facebook path, no package check is made; the web fallback relies on startActivity
     * throwing when no app handles the app scheme.
     */
    private void openTwitterPage() {
        try {
            // Fails if the Twitter app is not installed on the phone.
            safedk_HWMFollowUsActivity_startActivity_146101b96a686686fa694e3d8ab4dd52(this, new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=FightList_EN")));
        } catch (Exception e) {
            safedk_HWMFollowUsActivity_startActivity_146101b96a686686fa694e3d8ab4dd52(this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/FightList_EN")));
        }
    }

    /**
     * Worked example: if the user manager already reports the bonus, nothing happens. If not and
     * the stored preference is false, 500 coins are added and the preference saved; if the
     * preference is already true, no coins are added. Either way the user manager flag is then
     * set, so later taps return at the first check.
     */
    private void addBonusIfNecessaryForFacebook() {
        if (HWMUserManager.getInstance().gotFacebookFollowBonus()) {
            return;
        }

        final boolean gotFollowBonus = HWMUserPreferences.getInstance().getBoolean("gotFacebookFollowBonus", false);
        if (!gotFollowBonus) {
            HWMUserManager.getInstance().addCurrentUserFightCoins(500, false, true);
            HWMUserPreferences.getInstance().saveBoolean("gotFacebookFollowBonus", true);
        }
        HWMUserManager.getInstance().setGotFacebookFollowBonus();
    }

    /**
     * Same two-flag logic as the Facebook bonus, using the Twitter preference key and user manager
     * flag, so each network pays its 500 coins separately.
     */
    private void addBonusIfNecessaryForTwitter() {
        if (HWMUserManager.getInstance().gotTwitterFollowBonus()) {
            return;
        }

        final boolean gotFollowBonus = HWMUserPreferences.getInstance().getBoolean("gotTwitterFollowBonus", false);
        if (!gotFollowBonus) {
            HWMUserManager.getInstance().addCurrentUserFightCoins(500, false, true);
            HWMUserPreferences.getInstance().saveBoolean("gotTwitterFollowBonus", true);
        }
        HWMUserManager.getInstance().setGotTwitterFollowBonus();
    }

    /**
     * Logs the call, then starts the activity unless the intent is null; both page-opening methods
     * launch through here.
     */
    public static void safedk_HWMFollowUsActivity_startActivity_146101b96a686686fa694e3d8ab4dd52(HWMFollowUsActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/torbenor/fightlist/activities/HWMFollowUsActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
