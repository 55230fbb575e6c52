/*
 * Runs the app's main screen. It hosts five tab pages in one weighted content area above a tabbar,
 * an optional ad banner strip and a bottom inset bar, and it floats overlays such as rewards, the
 * tutorial and avatar picking over the root layout. Login results, notification intents, deep
 * links, broadcasts and child-activity results all end in the home view's in-progress and done
 * match lists. Consent is resolved by a geo IP lookup and then the consent library, and the
 * resulting choices drive banner and rewarded video loading. The flags canStartAnotherActivity and
 * canShowGRPD are cleared when a child screen opens and set again on result or resume, and
 * initActivity must run before loadActivity.
 */
package com.torbenor.fightlist.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.androidfung.geoip.api.ApiManager;
import com.androidfung.geoip.model.GeoIpResponseModel;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;
import com.sourcepoint.cmplibrary.NativeMessageController;
import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder;
import com.sourcepoint.cmplibrary.data.network.util.CampaignType;
import com.sourcepoint.cmplibrary.model.CampaignsEnv;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.enums.HWMRewardViewType;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIAvatarPickerView;
import com.torbenor.fightlist.interfaces.HWMICompletion;
import com.torbenor.fightlist.interfaces.HWMIDone;
import com.torbenor.fightlist.interfaces.HWMIFakeAds;
import com.torbenor.fightlist.interfaces.HWMIGrpdCompletion;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.interfaces.HWMIHomeAdapter;
import com.torbenor.fightlist.interfaces.HWMILogin;
import com.torbenor.fightlist.interfaces.HWMIValidity;
import com.torbenor.fightlist.managers.HWMAdBannerManager;
import com.torbenor.fightlist.managers.HWMAdRectManager;
import com.torbenor.fightlist.managers.HWMBotManager;
import com.torbenor.fightlist.managers.HWMFakeAdsManager;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMGrpdManager;
import com.torbenor.fightlist.managers.HWMLanguageManager;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMMatchManager;
import com.torbenor.fightlist.managers.HWMNotificationManager;
import com.torbenor.fightlist.managers.HWMRankingManager;
import com.torbenor.fightlist.managers.HWMRewardedVideoManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.managers.HWMUserStatsManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.models.HWMDatasProposition;
import com.torbenor.fightlist.models.HWMLanguage;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMAddNewUserFriendView;
import com.torbenor.fightlist.views.common.HWMFakeBanner;
import com.torbenor.fightlist.views.common.HWMFakeVideo;
import com.torbenor.fightlist.views.common.HWMLoader;
import com.torbenor.fightlist.views.common.HWMReliefButton;
import com.torbenor.fightlist.views.common.HWMRemoveAdsBanner;
import com.torbenor.fightlist.views.home.home.HWMAvatarPickerView;
import com.torbenor.fightlist.views.home.home.HWMCrossPromoBannerView;
import com.torbenor.fightlist.views.home.home.HWMDailyRewardView;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;
import com.torbenor.fightlist.views.home.home.HWMHomeView;
import com.torbenor.fightlist.views.home.home.HWMRewardView;
import com.torbenor.fightlist.views.home.ranking.HWMRankingView;
import com.torbenor.fightlist.views.home.settings.HWMAppRatingView;
import com.torbenor.fightlist.views.home.settings.HWMSettingsView;
import com.torbenor.fightlist.views.home.shop.HWMShopView;
import com.torbenor.fightlist.views.home.stats.HWMStatsView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the home, ad-listener, fake-ads and avatar-picker callback interfaces, so page views,
 * overlays and managers call straight back into this activity rather than through separate
 * listeners.
 */
public class HWMHomeActivity extends HWMBaseActivity implements Serializable, HWMIHome, MaxAdViewAdListener, HWMIFakeAds, HWMIAvatarPickerView
{
    /**
     * Shared loader created in initActivity; showMatch, prepareNewMatchAgainst and initRandomMatch
     * all call it, so none of them may run before initActivity has executed.
     */
    private HWMLoader loader;

    /**
     * Page views held in fields so switching tabs reattaches the same instance; initTabbarViews
     * replaces them, and the Stats tab and the album result also build a fresh statsView each
     * time.
     */
    private HWMHomeView homeView;
    private HWMStatsView statsView;
    private HWMRankingView rankingView;
    private HWMShopView shopView;
    private HWMSettingsView settingsView;
    /**
     * Overlay views added to mainRelativeLayout; the remove methods detach them and set the field
     * back to null, which lets the lazy creators build a new one next time.
     */
    private HWMDailyRewardView dailyRewardView;
    private HWMAvatarPickerView avatarPickerView;
    private HWMAddNewUserFriendView addNewUserFriendView;
    private HWMAppRatingView appRatingView;

    /**
     * Gate against opening two match or new-game screens at once; set false when one is launched
     * and set true again only in onActivityResult for the friends and game-overview request codes.
     */
    private boolean canStartAnotherActivity = true;
    /**
     * Keeps the geo IP lookup to one per activity instance although showGRPDIfNeeded runs on every
     * resume; it stays true even when the lookup fails.
     */
    private boolean hasCalledGrpdConsentPopup = false;
    /**
     * Written by showRewardedVideoAd and read when the video finishes, to route the reward to the
     * daily reward view instead of the generic reward view.
     */
    private boolean shouldCollectDailyReward = false;

    private HWMAdBannerManager adBanner;
    private HWMRemoveAdsBanner removeAdsBanner;
    private HWMFakeBanner fakeBanner;
    private HWMFakeVideo fakeVideo;

    /**
     * Root layout from the XML; every floating overlay (rewards, daily reward, avatar picker,
     * tutorial, fake video, cross promo) is added to it above homeContainer.
     */
    private RelativeLayout mainRelativeLayout;
    /**
     * Set true when the tutorial starts and not reset anywhere in this class, so the tutorial is
     * started at most once per activity instance.
     */
    private Boolean tutorialIsActive = false;
    /**
     * Tutorial overlay holding the bubble, the moved new-game button and the skip button; removing
     * it ends the tutorial in one step.
     */
    private RelativeLayout blackBackgroundLayout;
    private HWMAutoResizeTextView bubbleTextView;
    private RelativeLayout.LayoutParams bubbleParams;
    /**
     * Vertical container whose children are added in order: content area, tabbar, then for
     * non-premium users the banner strip, then the bottom inset bar; a banner strip created later
     * by the fake-ads callback is appended after the bottom bar.
     */
    private LinearLayout homeContainer;
    private LinearLayout homeContentLayout;
    private HWMHomeTabbar homeTabbar;
    private HWMRewardView rewardView;

    /**
     * Created once by initAdBannerContainer; it stays null for users who were premium when Home
     * was created, and displayAdBanner does nothing while it is null.
     */
    private RelativeLayout adBannerContainer;
    private HWMAdRectManager adRect;

    /**
     * Intent extra key carrying the page's value; loadActivity uses that value as an index into
     * values(), so each page's value must equal its position in the enum.
     */
    private static final String ACTIVE_PAGE_AFTER_RESTART = "ACTIVE_PAGE_AFTER_RESTART";

    /**
     * Filled with the display size in initActivity.
     */
    private final Point size = new Point();

    /**
     * Set false by the first initRandomMatch call and never set true here, so the tutorial's
     * new-game button can start only one random match per activity instance.
     */
    private boolean canCreateNewMatch = true;

    /**
     * False while a child screen is being opened so a consent view that becomes ready meanwhile is
     * parked in consentViewToShow; onResume sets it true and shows the parked view.
     */
    private boolean canShowGRPD = true;

    /**
     * Set once receiver is registered. It stays registered while other screens cover Home, which
     * still refreshes on their broadcasts, until onDestroy.
     */
    private boolean receiverRegistered = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwmhome);

        // Fake ads load asynchronously; when done the header is refreshed and, for non-premium
        // users, the banner strip is created if still missing and refilled.
        HWMFakeAdsManager.getInstance().loadFakeAdsIfNeeded(this, new HWMIDone() {
            @Override
            public void onDone(boolean success) {

                // homeView may still be null depending on when the callback arrives, hence the
                // check.
                if (homeView != null) {
                    homeView.refreshHomeHeaderView();
                }

                if (HWMUserManager.getInstance().isPremium()) {
                    return;
                }

                initAdBannerContainer();
                displayAdBanner();
            }
        });
        // For users who see ads, the shared rewarded-video manager's loaded flag is cleared each
        // time Home is created.
        if (HWMUserManager.getInstance().shouldDisplayAds() == true)
        {
            HWMRewardedVideoManager.getInstance().rewardVideoIsLoaded = false;
        }

        // initActivity builds the loader, tabbar and content layout that loadActivity may use at
        // once through showMatch and setActiveView, so the order of these two calls matters.
        initActivity();
        loadActivity();

        // The insets manager is installed on the content root after initActivity has already
        // registered the bottom bar with it; the tutorial later waits on the same manager's
        // insets-ready listener.
        View rootView = findViewById(android.R.id.content);
        HWMWindowInsetsManager.getInstance().install(rootView);


    }



    /**
     * With user data present it sets up the installation, managers and tutorial, then processes
     * the launch intent; without it, it starts an automatic login whose success path goes through
     * updateViewAfterLoggingUserIn, so the launch intent is not processed in that case.
     */
    private void loadActivity() {

        if (HWMUserManager.getInstance().areUserInformationsSet() == true) {

            initParseInstallation();

            initManagers();

            startTutorialIfNeeded();

            // This will handle notifications when the Activity was not in background.
            Intent intent = getIntent();
            // Launch-time notifications only; while Home is alive, the same pushes arrive through
            // the broadcast receiver instead.
            if (intent != null) {

                String matchId = intent.getStringExtra("matchId");
                String notificationType = intent.getStringExtra("notificationType");

                // Notification types route as follows: "5" and "3" move the match to done, "1"
                // does the same but fetches all question data, and "2", "9" and "4" reposition it
                // in progress; any other type is ignored. For example type "1" with id "match:abc"
                // calls showMatch with both flags true and reads the local datastore.
                if (matchId != null && notificationType != null) {

                    if (notificationType.equals("5") || notificationType.equals("3")) {
                        showMatch(matchId, true, false);
                    } else if (notificationType.equals("1")) {
                        showMatch(matchId, true, true);
                    } else if (notificationType.equals("2") || notificationType.equals("9") || notificationType.equals("4")) {
                        showMatch(matchId, false, false);
                    }
                }
                
                // Defaults to -1 when absent. For example restartAppFromStart(Settings) stores
                // Settings.value, and here values()[value] selects Settings again, reopening the
                // tab the user left.
                int activeHomeTabbarPageAfterRestart = intent.getIntExtra(ACTIVE_PAGE_AFTER_RESTART, -1);
                if (activeHomeTabbarPageAfterRestart >= 0) {
                    setActiveView(HWMHomeTabbar.HWMHomeTabbarPage.values()[activeHomeTabbarPageAfterRestart]);
                }

                // Handle Deeplink
                // A friend can be added through a link carrying an ID parameter
                String userId = null;

                // The query parameter ID on the link's URI wins; only when it is absent is a plain
                // "ID" extra tried, so both link opens and explicit intents can request a friend.
                Uri data = intent.getData();
                if (data != null) {
                    userId = data.getQueryParameter("ID");
                }
                if (userId == null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        userId = extras.getString("ID");
                    }
                }

                if (userId != null) {

                    showAddNewUserFriendView(userId);
                }
            }
        } else {
            // The two branches differ only in the manager call; both end in
            // updateViewAfterLoggingUserIn on success and in loadActivity again on error, so the
            // activity keeps retrying until login succeeds.
            if (HWMUserPreferences.getInstance().getBoolean("HAS_LOGGED_IN_BEFORE", false)) { // The user has this flag true after closing the application.
                logoutUser(false); // Automatic logging out and logging in
            } else { // The user has this flag false after installing the application.
                loginUser(false); // Automatic logging in
            }
        }
    }



    /**
     * Shows the loader, fetches the match, checks its validity and only then touches the lists and
     * opens the overview in view mode; insertMatchDone selects moving to the done list versus
     * repositioning in progress, and shouldLoadAllDatas widens the fetch.
     */
    private void showMatch(String matchId, boolean insertMatchDone, boolean shouldLoadAllDatas) {

        loader.show(R.string.kLoading);

        getMatch(matchId, new HWMICompletion() {
            @Override
            public void onSuccess(ParseObject object, boolean isLocal) {

                final HWMMatch match = (HWMMatch)object;
                if (match != null) {

                    match.checkValidity(new HWMIValidity() {
                        @Override
                        public void onCompletion(boolean isValid, boolean shouldUnpin, boolean shouldSaveInBackground) {

                            // The validity check is asynchronous, so the activity may have been
                            // destroyed by the time it answers; views must not be touched then.
                            if (isDestroyed()) {
                                return;
                            }

                            // The loader is hidden before the validity result is examined, so it
                            // disappears for invalid matches as well.
                            if (loader != null) {
                                loader.hide();
                            }

                            if (isValid) {

                                // Coherency is restored before pinning so the copy kept in the
                                // local datastore is the corrected one.
                                match.restoreCoherency();
                                match.pinInBackground();

                                if (insertMatchDone) {
                                    removeMatchInProgress(match);
                                    insertMatchDone(match);
                                } else {
                                    // Repositioning is a remove followed by an insert in
                                    // updateMatchInProgress; the set index is not used there.
                                    updateMatchInProgress(match, 0);
                                }

                                // View mode opens only the overview without stacking gameplay on
                                // top, and it is skipped silently if another screen is already
                                // being opened.
                                startGameOverViewActivity(match, true);

                            }
                        }
                    });
                }
            }

            @Override
            public void onError() {
                if (!isDestroyed()) {
                    if (loader != null) {
                        loader.hide();
                    }
                }
            }
        }, shouldLoadAllDatas, matchId.startsWith("match:"));
    }

// region Activity Life Cycle

    @Override
    protected void onResume()
    {
        super.onResume();

        // Initialize the Broadcast Receiver Filters
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PARSE_PUSH_NOTIFICATIONS_BROADCAST");
        intentFilter.addAction("MATCH_SAVE_HOME_REFRESH_BRODCAST");
        intentFilter.addAction("SWAP_USERS_BROADCAST");

        // The receiver is registered once and kept until onDestroy. From Android 13 the export
        // flag can be passed, and RECEIVER_NOT_EXPORTED stops other apps from delivering these
        // actions.
        if (!receiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, intentFilter);
            }
            receiverRegistered = true;
        }

        // Check if there is new gift again
        if (HWMUserManager.getInstance().areUserInformationsSet()) {


            // Despite its name this only re-checks the user's language through the user manager.
            checkBonusGift();

            // Possibly update Coins and diamonds
            updateTopBarTextViews();
            // Each resume hands the shared rewarded-video manager a new callback bound to this
            // instance.
            initRewardedVideoCallbacks();

            // Premium status can change while other screens are open, so it is re-read on every
            // resume before refilling the banner.
            if (!HWMUserManager.getInstance().isPremium()) {
                displayAdBanner();
            }

            showGRPDIfNeeded();

            // Check out if the App rating dialog is needed
            if (HWMUtility.shouldShowAppRatingView()) {
                rateApplication();
            }


            // A fake video overlay left open when the activity paused is resumed here.
            if (fakeVideo != null) {
                fakeVideo.resumeVideo();
            }
        }


        // Both the user manager and the fake-ads manager must allow it; the banner is posted 1000
        // ms later on the main looper, and this runs even when no user data is set.
        if (HWMUserManager.getInstance().shouldShowCrossPromoBanner()) {
            if (HWMFakeAdsManager.getInstance().shouldShowCrossPromoBanner()) {
                // Show the banner after a short delay
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> showCrossPromoBannerView(HWMFakeAdsManager.getInstance().getCrossPromoInfos()), 1000);
            }
        }

        // Child screens clear this flag; setting it back and then showing any parked consent view
        // means consent UI only appears while Home is in front.
        canShowGRPD = true;
        showConsentViewIfNeeded();

    }



    /**
     * The consent manager is initialised on every call. Users who already answered the popup get
     * their stored choices applied and the banner reloaded; others trigger a one-time geo lookup
     * that decides whether the consent library is needed at all.
     */
    private void showGRPDIfNeeded()
    {
        HWMGrpdManager.getInstance().init(this);

        if (HWMUserManager.getInstance().hasSeenGrpdPopup()) {
            HWMGrpdManager.getInstance().initializeAdsAndAnalyticsConsentAccordingToUserPreference(new HWMIGrpdCompletion() {
                @Override
                public void reloadAds() {
                    displayAdBanner();
                }
            });
        } else {

            if (hasCalledGrpdConsentPopup != true) {
                hasCalledGrpdConsentPopup = true;

                // A fresh Volley queue is created for this single lookup.
                RequestQueue requestQueue = Volley.newRequestQueue(HWMHomeActivity.this);

                ApiManager apiManager = new ApiManager(requestQueue);

                apiManager.getGeoIpInfo(new Response.Listener<GeoIpResponseModel>() {
                    @Override
                    public void onResponse(GeoIpResponseModel response) {

                        if (response != null) {

                            // Country codes are lower-cased before the lookup in the list. For
                            // example "FR" becomes "fr", so both the Europe and France flags are
                            // set and the consent library starts; "US" is not listed, so only the
                            // Europe flag is set to false and the France flag is left as it was.
                            String currentCountry = response.getCountryCode();
                            if (currentCountry != null) {

                                List<String> euCountries = Arrays.asList(
                                        "be", "el", "lt", "pt", "bg", "es", "lu", "ro", "cz", "fr", "hu", "si", "dk", "hr", "mt", "sk", "de", "it", "nl", "fi", "ee", "cy", "at", "se", "ie", "lv", "pl", "uk", "ch", "no", "is", "li", "gr", "gb"
                                );

                                if (euCountries.contains(currentCountry.toLowerCase())) {
                                    HWMUserManager.getInstance().setIsUserLocalizedInEurope(true);
                                    HWMUserManager.getInstance().setIsUserLocalizedInFrance(currentCountry.equalsIgnoreCase("fr"));

                                    // initSourcePoint is sent through runOnUiThread because it
                                    // builds the consent library against this activity and can
                                    // lead to views being shown.
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initSourcePoint();
                                        }
                                    });
                                }
                                else {
                                    HWMUserManager.getInstance().setIsUserLocalizedInEurope(false);
                                }

                                // The settings list is rebuilt because its content depends on the
                                // location flags just stored.
                                if (settingsView != null) {
                                    settingsView.reloadListView(true);
                                }
                            }
                        }
                    }
                    
                }, new Response.ErrorListener() {
                    
                    // On a failed lookup no location flag is stored and, since
                    // hasCalledGrpdConsentPopup is already true, no retry happens until a new
                    // activity instance.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.toString();
                    }
                    
                });
            }
        }
    }

    /**
     * Opened from settings: the consent library is built on demand if the location check never
     * created it, then its privacy manager opens on the purposes tab for the GDPR campaign.
     * Building it here also calls loadMessage inside initSourcePoint.
     */
    private void showConsentPrivacyManager()  {

        if (this.spConsentLib == null) {
            initSourcePoint();
        }
        if (this.spConsentLib !=  null)  {
            this.spConsentLib.loadPrivacyManager("861520", PMTab.PURPOSES, CampaignType.GDPR, true);
        }
    }

    /**
     * Called by the base activity when the app returns to the foreground; games are reloaded
     * before the daily reward check so the list is current behind the overlay.
     */
    @Override
    public void onBecomeActive()
    {
        super.onBecomeActive();

        if (homeView != null) {
            homeView.loadGames();
        }

        showDailyRewardViewIfNeeded();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The broadcast receiver is unregistered here rather than in onPause, matching the
        // registration kept across covering screens.
        super.onDestroy();

        HWMWindowInsetsManager.getInstance().clear();

        // unregisterReceiver throws if the receiver was never registered, for example when
        // onResume did not run, so the exception is swallowed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {}

        // Disposing the consent library releases the views and callbacks it holds for this
        // activity.
        if (this.spConsentLib != null) {
            this.spConsentLib.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results are forwarded first whatever the request code, since the login
        // flow also uses activity results.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);

        //  Authorize another activity to start
        if (requestCode == HWMConstants.FACEBOOK_FRIENDS_REQUEST_CODE) // Multi User match
        {
            canStartAnotherActivity = true;

            // The child leaves the match in the local cache; the id extra only confirms that one
            // was produced.
            if (resultCode == HWMConstants.FACEBOOK_FRIENDS_RESULT_MATCH_CREATED || resultCode == HWMConstants.FACEBOOK_FRIENDS_RESULT_MATCH_RETRIEVED) // Match has been created
            {
                if (data.getStringExtra("matchId") != null) // Check maybe if the matchId is not an error
                {
                    HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
                    if (match != null) {
                        insertMatchInProgress(match);
                    }
                }
            }

            else // Treat Added Users. Add these users at the top of the ranking list
            {
                // Any other result from these screens may carry users added as friends through the
                // local cache; they go to the ranking list when it exists.
                List<HWMUser> addedUsers = HWMLocalCache.getInstance().retrieveAddedUsers();
                if ((addedUsers != null) && (addedUsers.size() > 0))
                {
                    if (rankingView != null) {
                        rankingView.addNewFriends(addedUsers);
                    }
                }
            }

            // Runs for every result from these screens so newly added friends' pictures show up in
            // all pages.
            refreshUserProfile(); // When a new friend is added, his profile picture is added to the specified view.
        }

        else if (requestCode == HWMConstants.GAME_OVERVIEW_REQUEST_CODE) // Single User match
        {
            canStartAnotherActivity = true;

            // The gate is reopened before the data check, so even a cancelled overview allows the
            // next launch.
            if (data != null && data.getStringExtra("matchId") != null) // Check maybe if the matchId is not an error
            {
                HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
                if (match != null)
                {
                    // The first group decides the list: refresh codes reposition the match in
                    // progress, finish codes move it to done, anything else just refreshes the
                    // home view. The play-again and shop groups are checked independently
                    // afterwards; for example PLAY_AGAIN_AFTER_FINISH moves the match to done and
                    // then starts a new match against the same opponent.
                    if ((resultCode == HWMConstants.GAME_OVERVIEW_RESULT_REFRESH) || (resultCode == HWMConstants.GAME_OVERVIEW_RESULT_REFRESH_OPEN_SHOP)) // User go back in the Game Overview or in the Game Play View
                    {
                        updateMatchInProgress(match, 0);
                    }

                    else if ((resultCode == HWMConstants.GAME_OVERVIEW_RESULT_FINISH) || (resultCode == HWMConstants.GAME_OVERVIEW_RESULT_PLAY_AGAIN_AFTER_FINISH) || (resultCode == HWMConstants.GAME_OVERVIEW_RESULT_FINISH_OPEN_SHOP)) // User has completed his match or just created a match
                    {
                        removeMatchInProgress(match);
                        insertMatchDone(match);
                    }
                    else
                    {
                        homeView.refresh();
                    }

                    if ((resultCode == HWMConstants.GAME_OVERVIEW_RESULT_PLAY_AGAIN) || (resultCode == HWMConstants.GAME_OVERVIEW_RESULT_PLAY_AGAIN_AFTER_FINISH)) // Launch a new match
                    {
                        playAgain(match);
                    }

                    // FINISH_OPEN_SHOP, for instance, both moves the match to done and switches to
                    // the shop tab.
                    if ((resultCode == HWMConstants.GAME_OVERVIEW_RESULT_OPEN_SHOP) || (resultCode == HWMConstants.GAME_OVERVIEW_RESULT_REFRESH_OPEN_SHOP) || (resultCode == HWMConstants.GAME_OVERVIEW_RESULT_FINISH_OPEN_SHOP)) // User wants to subscribe
                    {
                        setActiveView(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop);
                    }
                }
            }
        }

        else if (requestCode == HWMConstants.PICK_IMAGE_CODE) { // User wants to update his profile picture
            // A gallery pick returns a content URI that is decoded from a stream; a camera capture
            // without a URI only returns a thumbnail bitmap under the "data" extra, handled in the
            // else branch.
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    Uri uri = data.getData();
                    if (uri != null) {

                        try
                        {
                            InputStream inputStream = getContentResolver().openInputStream(uri);
                            if (inputStream != null) {

                                Bitmap userProfilePicture = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();

                                // The upload callback can arrive off the main thread, hence the
                                // runOnUiThread before refreshing the views.
                                HWMUtility.uploadImageToParse(HWMHomeActivity.this, userProfilePicture, new HWMIDone() {
                                    @Override
                                    public void onDone(boolean success) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshUserProfile();
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        catch(IOException | SecurityException e)
                        {
                            // A URI that cannot be opened or read is only logged; the picture
                            // stays unchanged.
                            Log.d("FightList", e.toString());
                        }
                    }
                    else {
                        Bundle extras = data.getExtras();
                        if (extras != null)
                        {
                            Bitmap thumbnailBitmap = (Bitmap) extras.get("data");
                            if (thumbnailBitmap != null) {
                                HWMUtility.uploadImageToParse(HWMHomeActivity.this, thumbnailBitmap, new HWMIDone() {
                                    @Override
                                    public void onDone(boolean success)
                                    {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshUserProfile();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
        else if (requestCode == HWMConstants.LANGUAGE_REQUEST_CODE) // Update language with success
        {
            // Language strings are baked into the views, so Home is relaunched in a new task on
            // the Settings tab instead of refreshing in place.
            if (resultCode == HWMConstants.LANGUAGE_RESULT_REFRESH) {
                HWMLanguageManager.getInstance().initPreferredLanguage();
                restartAppFromStart(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings); // Back to home menu after updating the language
            }
        }
        else if (requestCode == HWMConstants.FACEBOOK_ALBUMS_REQUEST_CODE) // Check if the user's profile photo was changed from the Facebook albums
        {
            if (resultCode == HWMConstants.FACEBOOK_ALBUMS_REFRESH) // Profile photo changed
            {
                if (data != null) {
                    if (data.getBooleanExtra("shouldRefreshUserProfilePhoto", false)) {
                        // The stats page is rebuilt to show the new photo; setActiveView with a
                        // view leaves the tabbar selection unchanged.
                        statsView = new HWMStatsView(this, this);
                        setActiveView(statsView); // We reload the views to take into account the last update of the user
                    }
                }
            }
        }
        else if (requestCode == HWMConstants.STATS_REQUEST_CODE) // Check if a new match is needed, usualy when we play a new game in the profile view of another player
        {
            if (resultCode == HWMConstants.STATS_PLAY_AGAINST) { // Reload all views
                // The opponent chosen in the stats screen is read back from the local cache, and
                // the Home tab is shown first so the new match appears in its list.
                setActiveView(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarHome);

                HWMUser opponentUser = HWMLocalCache.getInstance().retrieveUser();
                if (opponentUser != null) {
                    prepareNewMatchAgainst(opponentUser);
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does not finish Home: it launches the launcher's home intent, sending the task to
        // the background with this activity kept.
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

//endregion



//region Init Views

    private void initParseInstallation() {

        // Links the device's push installation to the signed-in user and email; saveEventually
        // lets Parse store it later if the network is unavailable.
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null)
        {
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("user", currentUser);
            installation.put("GCMSenderId", "YOUR_GCM_SENDER_ID");

            String email = currentUser.getEmail();
            if (email != null)
            {
                installation.put("email", email);
            }

            installation.saveEventually();
        }
    }
    public void initActivity()
    {
        // Fills size with the display dimensions.
        getWindowManager().getDefaultDisplay().getSize(size);

        float scale = getResources().getDisplayMetrics().density;

        // The notch check runs before any view is built so the cutout flag is registered as early
        // as possible.
        checkForTopNotch();

        loader = new HWMLoader(this); // Init the main loader view

        mainRelativeLayout = findViewById(R.id.mainRelativeLayout);
        homeContainer = findViewById(R.id.homeContainer); // Container containing both the homeConterntView and the tabbar

        // Height 0 with weight 1 makes the content area take whatever vertical space the tabbar,
        // banner strip and bottom bar leave.
        homeContentLayout = new LinearLayout(this);
        homeContentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams homeContentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1); // weight = 1
        homeContentLayout.setLayoutParams(homeContentLayoutParams);
        homeContainer.addView(homeContentLayout);

        homeTabbar = new HWMHomeTabbar(this); // When the user click on one of the items of the tabbar, it trigger a view
        // The tabbar is 50 dp, converted to pixels with the display density; for example at
        // density 3 it is 150 px.
        LinearLayout.LayoutParams tabbarLayoutParams = new LinearLayout.LayoutParams( // Give a size to the tabbar
                LinearLayout.LayoutParams.MATCH_PARENT, // width
                (int)(50 * scale) // height
        );
        homeTabbar.setLayoutParams(tabbarLayoutParams);

        // Each tab item plays the menu sound and swaps the content area; Home refreshes its header
        // first, Stats builds a new view every click, and Ranking reloads its friends list.
        homeTabbar.setItem(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarHome, R.drawable.ictabbarhome, new HWMIAction() { // Add the home view when it is clicked
            @Override
            public void onClick()
            {
                HWMSoundManager.playSound(HWMHomeActivity.this, HWMSoundType.kSoundTypeMenuSelection);
                homeView.refreshHomeHeaderView();
                setActiveView(homeView);
            }
        });

        homeTabbar.setItem(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarStats, R.drawable.ictabbaruser, new HWMIAction() { // Add the user stats when it is clicked
            @Override
            public void onClick()
            {
                HWMSoundManager.playSound(HWMHomeActivity.this, HWMSoundType.kSoundTypeMenuSelection);
                statsView = new HWMStatsView(HWMHomeActivity.this, HWMHomeActivity.this);
                setActiveView(statsView);
            }
        });
        homeTabbar.setItem(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarRanking, R.drawable.ictabbarrankingblack, new HWMIAction() { // Add the ranking view when it is clicked
            @Override
            public void onClick()
            {
                HWMSoundManager.playSound(HWMHomeActivity.this, HWMSoundType.kSoundTypeMenuSelection);
                rankingView.refreshFriendsList(false);
                setActiveView(rankingView);
            }
        });
        homeTabbar.setItem(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop, R.drawable.ictabbashop, new HWMIAction() { // Add the shop view when it is clicked
            @Override
            public void onClick()
            {
                HWMSoundManager.playSound(HWMHomeActivity.this, HWMSoundType.kSoundTypeMenuSelection);

                // Set shopView as the activeView to display
                setActiveView(shopView);
                // Purchases left pending from an earlier session are checked each time the shop
                // tab opens.
                if (shopView != null) {
                    // Handle purchases that are still pending
                    shopView.verifyPendingPurchases();
                }
            }
        });
        homeTabbar.setItem(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings, R.drawable.ictabbarreglagedark, new HWMIAction() { // Add the settings view when it is clicked
            @Override
            public void onClick()
            {
                HWMSoundManager.playSound(HWMHomeActivity.this, HWMSoundType.kSoundTypeMenuSelection);
                setActiveView(settingsView);
            }
        });

        homeContainer.addView(homeTabbar);

        // All page fields are null at this point, so this first call builds all five and shows
        // Home with its tab selected.
        initTabbarViews(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarHome, true);

        // Premium users get neither the ad rect nor the banner strip, so the content area grows
        // into that space.
        if (HWMUserManager.getInstance().isPremium() == false) // Add Ad Rect View
        {
            initAdRect();
            initAdBannerContainer();

        }

        // The bottom bar is added last so it sits under the banner strip at the screen's bottom
        // edge.
        addBottomBarCutout();
    }



    /**
     * On Android 9 and later, and only the first time ever on this install, a window-insets
     * listener records whether the display has a cutout; the preference is written before any
     * insets arrive.
     */
    private void checkForTopNotch() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Requires API level 28

            if (HWMUserPreferences.getInstance().getBoolean("hasCheckedForCutOut") == false) {

                HWMUserPreferences.getInstance().saveBoolean("hasCheckedForCutOut", true);

                View rootView = getWindow().getDecorView().getRootView();
                rootView.setOnApplyWindowInsetsListener((v, insets) -> {

                    DisplayCutout cutout = insets.getDisplayCutout();

                    if (cutout != null) {

                        HWMUserManager.getInstance().setupDeviceHasCutOut(this, true);

                        if (!cutout.getBoundingRects().isEmpty()) {

                            int topInset = cutout.getSafeInsetTop();
                            Log.d("Cutout", "Top inset: " + topInset);
                        }
                    }

                    // Returning the insets unchanged lets normal inset dispatch continue to the
                    // child views.
                    return insets;
                });
            }
        }
    }



    /**
     * The home view is rebuilt only for the Home page or when it is missing. Every other view is
     * rebuilt for every page except its own, or when missing. For example, reloadPage(Stats)
     * replaces ranking, shop and settings and keeps the current stats view. Calling this once per
     * page, as reloadAllPages does, rebuilds all five.
     */
    private void initTabbarViews(HWMHomeTabbar.HWMHomeTabbarPage tabbarPage, boolean shouldSetActiveView)
    {
        if ((homeView == null) || (tabbarPage.value == HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarHome.value)) {
            // Init the main screen of the app containing the games that the user has in progress and the games done.
            homeView = new HWMHomeView(this, this);
        }

        if ((statsView == null) || (tabbarPage.value != HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarStats.value)) {
            // Init the screen that display the user's ranking and stats.
            statsView = new HWMStatsView(this, this);
        }

        if ((rankingView == null) || (tabbarPage.value != HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarRanking.value)) {
            // Init the screen that display the top ranked players.
            rankingView = new HWMRankingView(this, this);
        }

        if ((shopView == null) || (tabbarPage.value != HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop.value)) {
            // Init the purchase screen.
            shopView = new HWMShopView(this, this, this);
        }

        if ((settingsView == null) || (tabbarPage.value != HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings.value)) {
            // Init the settings screen.
            settingsView = new HWMSettingsView(this, this);
        }

        // Callers pass false when they only want fresh views behind the current one, as reloadPage
        // does.
        if (shouldSetActiveView)
        {
            setActiveView(tabbarPage);
        }
    }

    /**
     * The default case changes no content but the tabbar still moves its selection to the given
     * page.
     */
    private void setActiveView(HWMHomeTabbar.HWMHomeTabbarPage page)
    {
        switch (page)
        {
            case HWMHomeTabbarHome:
                setActiveView(homeView);
                break;
            case HWMHomeTabbarStats:
                setActiveView(statsView);
                break;
            case HWMHomeTabbarRanking:
                setActiveView(rankingView);
                break;
            case HWMHomeTabbarShop:
                setActiveView(shopView);
                break;
            case HWMHomeTabbarSettings:
                setActiveView(settingsView);
                break;

            default:
                break;
        }

        // The current item is unselected before the new one is selected, so exactly one tab ends
        // up highlighted.
        homeTabbar.unSelectCurrentItem();
        homeTabbar.selectItem(page);
    }

    /**
     * Only one page is attached at a time; the detached pages keep their state in their fields.
     */
    private void setActiveView(View view)
    {
        homeContentLayout.removeAllViews();
        homeContentLayout.addView(view);
    }

    /**
     * A dark bar of height 0 is placed at the bottom of the container and registered with the
     * insets manager; this class never sets its height beyond 0 itself.
     */
    private void addBottomBarCutout() {

        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));

        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        homeContainer.addView(bottomBar, parameters);

        HWMWindowInsetsManager.getInstance().registerBottomView(bottomBar);
    }

// endregion



//region Init Sub Classes

    private void initManagers() {

        // The current user is initialised first because the stats, ranking and bot managers below
        // work for that user.
        HWMUserManager.getInstance().initUser();

        HWMUserStatsManager.getInstance().initStats();
        HWMRankingManager.getInstance().initRanking();
        HWMBotManager.getInstance().loadAnswers(this);


        // Init notification managers
        HWMLanguageManager.getInstance().initPreferredLanguage();
        // Notification channels are created after the preferred language is set.
        HWMNotificationManager.getInstance().initChannels(this);
    }

    /**
     * Maps the app language to the consent message language, builds the consent library for the
     * GDPR campaign and starts loading its message. For example Belgian or French-Canadian give
     * French, European or American Spanish give Spanish, and a null preferred language keeps
     * English.
     */
    private void initSourcePoint() {

        MessageLanguage spLanguage = MessageLanguage.ENGLISH;

        HWMLanguage preferredLanguage = HWMLanguageManager.getInstance().getPreferredLanguage();
        if (preferredLanguage != null) {

            switch (preferredLanguage.languageIdentifier) {
                case HWMLanguageFrench:
                case HWMLanguageBelgian:
                case HWMLanguageSwiss:
                case HWMLanguageFrenchCanadian:
                    spLanguage = MessageLanguage.FRENCH;
                    break;
                case HWMLanguageDeutsch:
                    spLanguage = MessageLanguage.GERMAN;
                    break;
                case HWMLanguageItalian:
                    spLanguage = MessageLanguage.ITALIAN;
                    break;
                case HWMLanguageSpanish:
                case HWMLanguageEuropeanSpanish:
                case HWMLanguageAmericanSpanish:
                    spLanguage = MessageLanguage.SPANISH;
                    break;
                default:
                    spLanguage = MessageLanguage.ENGLISH;
                    break;
            }
        }

        this.spConsentLib = FactoryKt.makeConsentLib(new SpConfigDataBuilder()
                .addAccountId(HWMConstants.SOURCE_POINT_ACCOUNT_ID)
                .addPropertyId(HWMConstants.SOURCE_POINT_PROPERTY_ID)
                .addPropertyName(HWMConstants.SOURCE_POINT_PROPERTY_NAME)
                .addMessageLanguage(spLanguage)
                .addCampaignsEnv(CampaignsEnv.PUBLIC)
                .addMessageTimeout(HWMConstants.SOURCE_POINT_TIMEOUT)
                .addCampaign(CampaignType.GDPR)
                .build(), this, new SpClient(){

            @Override
            public ConsentAction onAction(@NonNull View view, @NonNull ConsentAction consentAction) {

                return consentAction;
            }

            @Override
            public void onUIFinished(@NonNull View view) {

                if (spConsentLib != null) {
                    spConsentLib.removeView(view);
                }
            }

            @Override
            public void onUIReady(@NonNull View view) {

                // If a child screen is opening, the ready view is parked and shown by
                // showConsentViewIfNeeded on the next resume.
                if (canShowGRPD && spConsentLib != null) {
                    spConsentLib.showView(view);
                } else {
                    consentViewToShow = view;
                }
            }

            @Override
            public void onNoIntentActivitiesFound(String url) {

                // not needed for this implementation
            }

            @Override
            public void onSpFinished(SPConsents sPConsents) {

                // not needed for this implementation
            }

            @Override
            public void onError(@NonNull Throwable throwable) {

                Log.d("SourcePoint","onError");
            }
            // Each consent starts as granted and turns false as soon as any matching purpose is
            // refused for any entry of the grants map; the short-circuit keeps a false from being
            // turned back to true. For example store-info true then basic-ads false leaves ads
            // consent false even if a later purpose is granted.
            @Override
            public void onConsentReady(@NonNull SPConsents consents) {

                SPGDPRConsent gdpr = consents.getGdpr();
                if (gdpr != null) {

                    boolean userPersonalizedConsentsToSharedDatas = true;
                    boolean userPersonalizedConsentsToAudienceImprovement = true;

                    // The grants map holds one purpose-grant map per entry, so all entries are
                    // walked below.
                    Map<String, GDPRPurposeGrants> gdprGrants = gdpr.getConsent().getGrants();

                    List<String> purposesIdsNeededToEnableAdsPersonalization = Arrays.asList(
                            HWMConstants.SOURCE_POINT_STORE_AND_ACCESS_INFORMATION_ON_DEVICE_KEY,
                            HWMConstants.SOURCE_POINT_SELECT_BASIC_ADS_KEY,
                            HWMConstants.SOURCE_POINT_CREATE_PERSONALISED_ADS_PROFILE_KEY,
                            HWMConstants.SOURCE_POINT_SELECT_PERSONALISED_ADS_KEY,
                            HWMConstants.SOURCE_POINT_CREATE_PERSONALISED_ADS_PROFILE_KEY,
                            HWMConstants.SOURCE_POINT_SELECT_PERSONALISED_CONTENT_KEY);

                    List<String> purposesIdsNeededToEnableAnalytics = Arrays.asList(
                            HWMConstants.SOURCE_POINT_STORE_AND_ACCESS_INFORMATION_ON_DEVICE_KEY,
                            HWMConstants.SOURCE_POINT_MEASURE_ADS_PERFORMANCE_KEY,
                            HWMConstants.SOURCE_POINT_MEASURE_CONTENT_PERFORMANCE_KEY,
                            HWMConstants.SOURCE_POINT_APPLY_MARKET_RESEARCH_TO_GENERATE_AUDIENCE_INSIGHTS_KEY,
                            HWMConstants.SOURCE_POINT_DEVELOP_AND_IMPROVE_PRODUCTS_KEY);

                    // A consent stays granted only while every matching purpose is granted
                    for (Map.Entry<String, GDPRPurposeGrants> entry : gdprGrants.entrySet()) {

                        GDPRPurposeGrants purposeGrants = entry.getValue();
                        if (purposeGrants != null) {

                            Map<String, Boolean> grants = purposeGrants.getPurposeGrants();

                            for (Map.Entry<String, Boolean> purposeGrantEntry : grants.entrySet()) {

                                String purposeId = purposeGrantEntry.getKey();

                                if (userPersonalizedConsentsToSharedDatas && purposesIdsNeededToEnableAdsPersonalization.contains(purposeId)) {
                                    userPersonalizedConsentsToSharedDatas = purposeGrantEntry.getValue();
                                }
                                if (userPersonalizedConsentsToAudienceImprovement && purposesIdsNeededToEnableAnalytics.contains(purposeId)) {
                                    userPersonalizedConsentsToAudienceImprovement = purposeGrantEntry.getValue();
                                }
                            }
                        }
                    }

                    // The popup is marked as seen so later resumes take the stored-consent branch
                    // of showGRPDIfNeeded rather than another geo lookup.
                    HWMUserManager userManager = HWMUserManager.getInstance();
                    if (userManager != null) {

                        userManager.setHasSeenGrpdPopup(true);
                        userManager.setUserHasAcceptedAdsConsent(userPersonalizedConsentsToSharedDatas);
                        userManager.setUserHasAcceptedAnalyticsConsent(userPersonalizedConsentsToAudienceImprovement);

                        // Applying the new consent reloads the banner and also starts the rewarded
                        // video, which may have waited for this answer.
                        HWMGrpdManager.getInstance().initializeAdsAndAnalyticsConsentAccordingToUserPreference(new HWMIGrpdCompletion() {
                            @Override
                            public void reloadAds() {

                                displayAdBanner();

                                initRewardedVideoAd();
                            }
                        });
                    }
                }
            }

            @Override
            public void onMessageReady(@NonNull JSONObject jsonObject) {

                // Not needed for this implementation
            }

            @Override
            public void onNativeMessageReady(@NonNull MessageStructure messageStructure, @NonNull NativeMessageController nativeMessageController) {

                // Not needed for this implementation
            }

            @Override
            public void onMessageInactivityTimeout() {

                // Not needed for this implementation
            }

        });

        // loadMessage runs after the library is assigned, so onUIReady can find spConsentLib when
        // it fires.
        spConsentLib.loadMessage();
    }

    /**
     * Consent view parked by onUIReady while canShowGRPD was false.
     */
    private View consentViewToShow;
    /**
     * Null until the user is found in Europe or the privacy manager is opened.
     */
    private SpConsentLib spConsentLib = null;
    /**
     * A view is only ever parked by the library's own callback, so spConsentLib is set whenever
     * consentViewToShow is not null.
     */
    private void showConsentViewIfNeeded() {

        if (canShowGRPD) {
            if (consentViewToShow != null) {
                spConsentLib.showView(consentViewToShow);
                consentViewToShow = null;
            }
        }
    }

    /**
     * The view is built and attached once and then reused; it decides itself whether to appear.
     * After removeDailyRewardView a new one is built.
     */
    private void showDailyRewardViewIfNeeded() {
        if (dailyRewardView == null) {
            dailyRewardView = new HWMDailyRewardView(this, this);

            if (mainRelativeLayout != null) {
                mainRelativeLayout.addView(dailyRewardView);
            }
        }
        dailyRewardView.showIfNeeded();
    }

    /**
     * A new banner is created and attached on each call.
     */
    public void showCrossPromoBannerView(Map<String, String> crossPromoInfo) {

        HWMCrossPromoBannerView crossPromoBanner = new HWMCrossPromoBannerView(this, crossPromoInfo, this);

        if (mainRelativeLayout != null) {
            mainRelativeLayout.addView(crossPromoBanner);
        }

        crossPromoBanner.show();
    }

    /**
     * A new overlay is created for each call; the id is set before it is attached.
     */
    private void showAddNewUserFriendView(String userId) {
        if (userId != null) {
            addNewUserFriendView = new HWMAddNewUserFriendView(this, this);
            addNewUserFriendView.setUserId(userId);

            if (mainRelativeLayout != null) {
                mainRelativeLayout.addView(addNewUserFriendView);
            }
        }
    }

// region HWMTabbar View Declaration

    public void showPage(@NonNull HWMHomeTabbar.HWMHomeTabbarPage page) {

        setActiveView(page);
    }

    /**
     * Rebuilds pages as the initTabbarViews rules say, without changing what is displayed.
     */
    public void reloadPage(@NonNull HWMHomeTabbar.HWMHomeTabbarPage page) {

        initTabbarViews(page, false);
    }

    /**
     * Rebuilds the pages behind the one the user is on. For example with Ranking selected, stats,
     * shop and settings are replaced while the ranking view on screen is kept.
     */
    private void swapUser() {

        HWMHomeTabbar.HWMHomeTabbarPage selectedPage = homeTabbar.getSelectedPage();
        reloadPage(selectedPage);
    }

// endregion


    
    private void reloadAllPages() {
        
        reloadPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarHome);
        reloadPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarStats);
        reloadPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarRanking);
        reloadPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop);
        reloadPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings);

        setActiveView(homeView);
    }

    /**
     * Login completes after onCreate and onResume already ran, so this repeats their
     * user-dependent steps: installation, managers, fresh pages, rewarded-video callbacks, banner,
     * consent and tutorial.
     */
    private void updateViewAfterLoggingUserIn() {

        initParseInstallation();

        initManagers();
        reloadAllPages();

        initRewardedVideoCallbacks();
        
        if (HWMUserManager.getInstance().isPremium() == false) {
            displayAdBanner();
        }

        showGRPDIfNeeded();

        startTutorialIfNeeded();
    }

//endregion

//region HWMHomeViewToHome Declaration

    public void startNewGameActivity()
    {
        if (canStartAnotherActivity)
        {
            canShowGRPD = false;
            canStartAnotherActivity = false;
            startActivityForResult(new Intent(HWMHomeActivity.this, HWMNewGameActivity.class), HWMConstants.FACEBOOK_FRIENDS_REQUEST_CODE);
        }
    }

    /**
     * This launch is not gated, but it shares the friends request code, so its result also resets
     * canStartAnotherActivity.
     */
    public void startFacebookFriendActivity()
    {
        canShowGRPD = false;
        startActivityForResult(new Intent(HWMHomeActivity.this, HWMFacebookFriendsActivity.class), HWMConstants.FACEBOOK_FRIENDS_REQUEST_CODE);
    }

    /**
     * The match is put in the local cache for the child screens. In play mode the overview starts
     * first and gameplay on top of it with the first set, so leaving gameplay lands on the
     * overview; view mode opens only the overview.
     */
    public void startGameOverViewActivity(HWMMatch match, boolean isViewMode)
    {
        if (canStartAnotherActivity)
        {
            canStartAnotherActivity = false;
            HWMLocalCache.getInstance().saveMatch(match);

            Intent intent = new Intent(HWMHomeActivity.this, HWMGameOverviewActivity.class);
            if (!isViewMode)
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // No animation between screens
            }

            intent.putExtra("matchId", match.getMatchObjectId());
            startActivityForResult(intent, HWMConstants.GAME_OVERVIEW_REQUEST_CODE);

            if (!isViewMode)
            {
                intent = new Intent(HWMHomeActivity.this, HWMGamePlayActivity.class);
                intent.putExtra("matchId", match.getMatchObjectId());
                intent.putExtra("setIndex", 0);
                startActivityForResult(intent, HWMConstants.PLAY_SET_REQUEST_CODE);
            }

            canShowGRPD = false;
        }
    }

    @Override
    public void insertMatchInProgress(HWMMatch match)
    {
        if (homeView != null)
        {
            homeView.insertMatchInProgress(match);
        }
    }

    @Override
    public void updateMatchInProgress(HWMMatch match, int setIndex)
    {
        // Repositioning is a remove with false, where removeMatchInProgress passes true, followed
        // by an insert; the set index is not used here.
        if (homeView != null) {
            homeView.removeMatchInProgress(match, false);
            homeView.insertMatchInProgress(match);
        }
    }

    @Override
    public void removeMatchInProgress(HWMMatch match)
    {
        if (homeView != null)
        {
            homeView.removeMatchInProgress(match, true);
        }
    }

    @Override
    public void insertMatchDone(HWMMatch match)
    {
        if (homeView != null)
        {
            homeView.insertMatchDone(match, true);
        }
    }

    @Override
    public void removeMatchDone(HWMMatch match)
    {
        if (homeView != null) {
            homeView.removeMatchDone(match);
        }
    }

    /**
     * Both dialog buttons share one listener; only the positive button acts, and the action button
     * is closed only in that case.
     */
    @Override
    public void giveUp(final HWMMatch match, final HWMIHomeAdapter homeAdapter)
    {
        DialogInterface.OnClickListener listener;
        listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE) // Give up
                {
                    performGiveUp(match);
                    if (homeAdapter != null) {
                        homeAdapter.onCloseActionButton();
                    }
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.kResignMatchQuestion).setPositiveButton(R.string.kGiveUp, listener).setNegativeButton(R.string.kCancel, listener).show();
    }

    /**
     * The lists are updated at once, before the save; on save success the opponent is notified and
     * stats are computed, and on failure the match is also removed from the done list.
     */
    private void performGiveUp(final HWMMatch match)
    {
        match.giveUp(this);
        removeMatchInProgress(match);
        insertMatchDone(match);

        match.pinInBackground();
        match.saveMatchInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if (e == null) {

                    HWMUser opponentUser = match.getOpponentUser();
                    // No push and no stats when the opponent never started the match.
                    if ((match.getOpponentUserState() != HWMMatchState.HWMMatchNotStarted) && (opponentUser != null)) {

                        String message = HWMNotificationManager.getInstance().getLocalizedMessage("5", HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(opponentUser.getLanguage()));
                        HWMUtility.sendPushNotification(opponentUser, message, "5", match.getMatchObjectId());

                        HWMUser parseCurrentUser = HWMUser.getParseCurrentUser();
                        // The flag is set before the stats and ranking updates so a second call
                        // for the same match does not count the result twice.
                        if (match.hasComputedRankingAndStats(parseCurrentUser) != true) {
                            match.setHasComputedRankingAndStats(parseCurrentUser, true);
                            HWMUserStatsManager.getInstance().getStatsFromMatchDone(match, true, HWMHomeActivity.this, false);
                            HWMRankingManager.getInstance().updateRanking(match, true, false);
                        }
                    }

                    // The opponent is removed from the current-opponents list only after a
                    // successful save.
                    HWMUserManager.getInstance().removeCurrentOpponent(match);

                } else {

                    removeMatchDone(match);
                }
            }
        });
    }

    /**
     * Sends a nudge push at most once an hour per match, and only while both users are playing and
     * it is the opponent's turn; otherwise the first failing check, in the order below, picks the
     * explanation shown. The action button closes in every case.
     */
    public void wizz(HWMMatch match, HWMIHomeAdapter homeAdapter)
    {
        HWMUser opponentUser = match.getOpponentUser();
        if (opponentUser != null) {

            int setIndex = match.getCurrentRound();
            HWMSet currentSet = match.getSet(setIndex);
            if (currentSet != null) {

                // The opponent may be the player of the current set or, if it has no player yet, of the next one
                HWMSet nextSet = match.getSet(setIndex + 1);

                // The last nudge time is stored per match under a key built from its object id.
                long date = HWMUserPreferences.getInstance().getLong("LAST_WIZZ_DATE_MATCH" + match.getMatchObjectId());
                Date lastWizzDate = new Date(date);

                double timeDiff = Math.abs(HWMUtility.getElapsedTimeBetweenDate(new Date(), lastWizzDate));

                // The elapsed time is compared with 3600, the same hour written as 3600 * 1000 ms
                // below.
                boolean shouldAllowToWizz = (timeDiff > 3600);

                boolean currentUserIsPlaying = match.getCurrentUserState() == HWMMatchState.HWMMatchPlaying;
                boolean opponentUserIsPlaying = match.getOpponentUserState() == HWMMatchState.HWMMatchPlaying;

                // Uses ==, so the set's player must be the very object getOpponentUser returns; if
                // the current set has no player yet, the next set's player counts instead.
                boolean opponentUserIsCurrentlyPlaying = (currentSet.getPlayer() == opponentUser) ||
                        ((currentSet.getPlayer() == null) && (nextSet != null) && (nextSet.getPlayer() == opponentUser));

                if (shouldAllowToWizz && opponentUserIsPlaying && opponentUserIsCurrentlyPlaying && currentUserIsPlaying) {

                    Toast.makeText(this, getString(R.string.kYouNudge, opponentUser.getFirstName()), Toast.LENGTH_LONG).show();

                    // The time is stored only when a nudge is actually sent.
                    HWMUserPreferences.getInstance().saveLong("LAST_WIZZ_DATE_MATCH" + match.getMatchObjectId(), new Date().getTime());

                    String message = HWMNotificationManager.getInstance().getLocalizedMessage("6", HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(match.getOpponentUser().getLanguage()));
                    HWMUtility.sendPushNotification(opponentUser, message, "6", match.getMatchObjectId());

                } else if (!opponentUserIsCurrentlyPlaying) {

                    HWMUtility.showAlert(this, R.string.kWizz, R.string.kCantWizzDescription1);

                } else if (!currentUserIsPlaying) {

                    HWMUtility.showAlert(this, R.string.kWizz, R.string.kCantWizzDescription2);

                } else if (!opponentUserIsPlaying) {

                    HWMUtility.showAlert(this, R.string.kWizz, R.string.kCantWizzDescription3);

                } else if (!shouldAllowToWizz) {

                    // With a nudge 20 minutes ago, now minus one hour and that nudge are 40
                    // minutes apart, the wait still left, and that pair is what the message is
                    // built from.
                    Date todayMinusOneHour = new Date();
                    todayMinusOneHour.setTime(System.currentTimeMillis() - (3600 * 1000));
                    String nudgeElapsedTime = HWMUtility.getElapsedTimeBetweenDateString(this, todayMinusOneHour, lastWizzDate);

                    HWMUtility.showAlert(this, R.string.kWizz, getString(R.string.kCantWizzDescription4, nudgeElapsedTime));
                }
            }
        }

        if (homeAdapter != null) {
            homeAdapter.onCloseActionButton();
        }
    }

//endregion

//region HWMSettingsViewToHome Declaration

    @Override
    public void runOnMainThread(Runnable runnable) {

        // Lets views and callbacks outside the activity run work on the UI thread.
        runOnUiThread(runnable);
    }
    
    /**
     * Uses its own loader rather than the shared field, hidden on either outcome; an error goes
     * back through loadActivity, which retries the login path.
     */
    public void logoutUser(boolean shouldAskForAutoLogin) {


        HWMLoader loader = new HWMLoader(this);
        loader.show(R.string.kSettingsLogout);

        HWMUserManager.getInstance().logoutAndLoginUserAutomatically(this, new HWMILogin() {
            @Override
            public void onSuccess(boolean isNewUser) {

                loader.hide();
                updateViewAfterLoggingUserIn();
            }

            @Override
            public void onError(boolean needsSignUp) {

                loader.hide();
                loadActivity();
            }
        }, shouldAskForAutoLogin);
    }

    public void loginUser(boolean shouldAskForAutoLogin) {
        
        HWMLoader loader = new HWMLoader(this);
        loader.show(R.string.kLoading);

        HWMUserManager.getInstance().logInUserAutomatically(this, new HWMILogin() {
            @Override
            public void onSuccess(boolean isNewUser) {

                loader.hide();
                updateViewAfterLoggingUserIn();
            }

            @Override
            public void onError(boolean needsSignUp) {

                loader.hide();
                loadActivity();
            }
        }, shouldAskForAutoLogin);
    }
    
    public void restartAppFromStart()
    {
        restartAppFromStart(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarHome);
    }

    /**
     * NEW_TASK with CLEAR_TASK replaces the whole task with a fresh Home, and the page value
     * travels as an extra read in loadActivity.
     */
    private void restartAppFromStart(HWMHomeTabbar.HWMHomeTabbarPage page) {
        Intent intent = new Intent(HWMHomeActivity.this, HWMHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(ACTIVE_PAGE_AFTER_RESTART, page.value);
        startActivity(intent);
    }

    /**
     * After 300 ms it starts the launcher activity in a new task and then exits the process.
     */
    private void fullApplicationRestart() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Kill application
                Context context = getApplicationContext();
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
                ComponentName componentName = intent.getComponent();
                Intent mainIntent = Intent.makeRestartActivityTask(componentName);
                context.startActivity(mainIntent);
                Runtime.getRuntime().exit(0);
            }
        }, 300);
    }

    /**
     * Offers two sources: the avatar overlay, or a chooser whose main intent is a content picker
     * with gallery pick and camera capture added; the chooser's result comes back under
     * PICK_IMAGE_CODE.
     */
    public void updatePicture() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.kChangeUserPictureTitle);
        builder.setPositiveButton(R.string.kChangeUserPictureAvatar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The avatar overlay is only created when none is shown; removeAvatarPickerView
                // clears the field again.
                if (avatarPickerView == null) {

                    avatarPickerView = new HWMAvatarPickerView(HWMHomeActivity.this, HWMHomeActivity.this);
                    if (mainRelativeLayout != null) {
                        mainRelativeLayout.addView(avatarPickerView, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            }
        });
        builder.setNeutralButton(R.string.kChangeUserPictureCamera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Retrieve from the Gallery
                Intent selectPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                selectPhotoIntent.setType("image/*");

                Intent selectImageIntent = new Intent(Intent.ACTION_PICK);
                selectImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                Intent chooser = Intent.createChooser(selectPhotoIntent, "Select Image");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{selectImageIntent, takePicture});

                startActivityForResult(chooser, HWMConstants.PICK_IMAGE_CODE);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The entered name is trimmed and ignored when empty or unchanged. For example "  Sam "
     * becomes "Sam", is saved in the background, and the views refresh at once without waiting for
     * the save.
     */
    public void updateUsername()
    {
        final HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null)
        {
            HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(currentUser.getFirstName());
            input.setImeOptions(EditorInfo.IME_ACTION_SEND);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                    {
                        HWMUser currentUser = HWMUser.getParseCurrentUser();
                        String text = input.getText().toString().trim();
                        if ((!text.isEmpty()) && (!text.equals(currentUser.getFirstName()))) {
                            currentUser.setFirstName(text);
                            currentUser.saveUserInBackground();

                            refreshUserProfile();
                        }
                    }
                }
            };

            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("New username").setView(input).setPositiveButton(R.string.kOkay, listener).setNegativeButton(R.string.kCancel, listener).create();

            // Clearing these flags and asking for a visible soft input opens the keyboard together
            // with the dialog.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.show();
            input.requestFocus();
        }
    }

    public void showLanguageSelection()
    {
        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);
        startActivityForResult(new Intent(HWMHomeActivity.this, HWMLanguageActivity.class), HWMConstants.LANGUAGE_REQUEST_CODE);
    }

    /**
     * A new rating overlay is created and attached on each call; removeAppRatingView detaches the
     * last one.
     */
    public void rateApplication()
    {
        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);

        appRatingView = new HWMAppRatingView(this, this);
        mainRelativeLayout.addView(appRatingView);
        appRatingView.show();
    }

    public void openPlayStore()
    {
        String packageName = this.getPackageName();
        try {
            // The store app's scheme is tried first; when no app handles it, the web page is
            // opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The keyboard is only hidden when some view holds focus, since its window token is needed.
     */
    public void hideSoftKeyboard()
    {
        InputMethodManager  imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(getCurrentFocus()!=null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void removeAppRatingView()
    {
        mainRelativeLayout.removeView(appRatingView);
    }

    public void inviteFriends()
    {
        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fight List");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.kInviteFriendsMailBodyMessage));
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, null));
    }

    public void followUs()
    {
        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);
        startActivity(new Intent(HWMHomeActivity.this, HWMFollowUsActivity.class));
    }

    public void showFaq()
    {
        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);
        startActivity(new Intent(HWMHomeActivity.this, HWMFaqActivity.class));
    }

    /**
     * Builds a support mail whose body lists diagnostics: name (first name only for guests), user
     * id, language, app version and build, device, SDK level and device id. Any failure, such as a
     * missing package info, is only logged.
     */
    public void contactUs() {

        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);

        try {
            final HWMUser currentUser = HWMUser.getParseCurrentUser();
            if (currentUser != null) {

                Intent mailClient = new Intent(Intent.ACTION_SEND);
                mailClient.setType("message/rfc822");
                mailClient.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@studio.example"});
                mailClient.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.kContactUsMailSubject));
                String message = "\n\n----\n" +
                        getResources().getString(R.string.kContactMailUser) + " : " + (HWMUtility.isGuestUser() ? currentUser.getFirstName() : currentUser.getFullName()) + "\n" +
                        "UserId : " + currentUser.getUserObjectId() + "\n" +
                        "Language : " + currentUser.getLanguage() + "\n" +
                        "Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "\n" +
                        "Build: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + "\n" +
                        getResources().getString(R.string.kContactMailDevice) + " : " + HWMUtility.getDeviceName() + "\n" +
                        "SDK version : " + Build.VERSION.SDK_INT +
                        "\n" + "Device id : " + HWMUtility.getAndroidId(this);

                mailClient.putExtra(Intent.EXTRA_TEXT, message);

                startActivity(Intent.createChooser(mailClient, getString(R.string.kHelpSendMail)));
            }

        } catch(Exception e) {
            Log.d("FightList", e.toString());
        }
    }

    public void showPrivacyPolicyUrl()
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/privacy")));
    }

    public void showPrivacyPreferencyPopUp() {

        showConsentPrivacyManager();
    }

    /**
     * The loader is dismissed inside the restore callback; on success the user becomes premium and
     * Home restarts on the Home tab, which removes all ad views.
     */
    public void restorePurchases() {

        HWMLoader restorePremiumloader = new HWMLoader(this);
        restorePremiumloader.show(R.string.kLoaderRestoringPurchase);

        if (shopView != null) {
            shopView.restorePurchase(new HWMIDone() {
                @Override
                public void onDone(boolean success) {
                    if (success) {
                        HWMUserManager.getInstance().setIsPremium(true);
                        restartAppFromStart(); // We restart the application by clearing the top of the view stack
                    } else {
                        HWMUtility.showAlert(HWMHomeActivity.this, R.string.kLoaderRestoringPurchaseFailedTitle, R.string.kLoaderRestoringPurchaseFailedDescription);
                    }

                    restorePremiumloader.dismiss();
                }
            });
        }
    }
    /**
     * The suggestion is ignored when empty; its language is the user's, or the default English one
     * when the user has none, and it is saved in the background.
     */
    public void submitTheme()
    {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.CategoryName);
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    final HWMUser currentUser = HWMUser.getParseCurrentUser();
                    if (currentUser != null)
                    {
                        String text = input.getText().toString();
                        if (!text.isEmpty())
                        {
                            Toast.makeText(HWMHomeActivity.this, getString(R.string.kToastSuggestionSent), Toast.LENGTH_LONG).show();

                            String language = currentUser.hasLanguage() ? currentUser.getLanguage()
                                    : HWMLanguageManager.getInstance().getLangOfLanguage(HWMLanguageManager.getInstance().getDefaultEnglishLanguageIdentifier());
                            HWMDatasProposition dataProposition = HWMDatasProposition.getDatasProposition(text, language);
                            if (dataProposition != null) {
                                dataProposition.saveInBackground();
                            }
                        }
                    }
                }
            }
        };

        new AlertDialog.Builder(this).setTitle(R.string.SuggestACategory).setView(input).setPositiveButton(R.string.Send, listener).setNegativeButton(R.string.kCancel, listener).show();
    }

    /**
     * Opens stats by id with comesFromStats true; empty or blank ids do nothing.
     */
    public void showOpponentUserStats(String userId, String firstName)
    {
        if ((userId != null) && !userId.trim().isEmpty()) {

            Intent intent = new Intent(this, HWMStatsActivity.class);
            intent.putExtra("comesFromStats", true);
            intent.putExtra("userObjectId", userId);
            intent.putExtra("userFirstName", firstName);
            startActivityForResult(intent, HWMConstants.STATS_REQUEST_CODE);
        }
    }

    /**
     * Caches the user, which the STATS_PLAY_AGAINST result reads back, and passes the known
     * fields, with an empty string for any missing one.
     */
    public void showOpponentUserStats(HWMUser user)
    {
        if (user != null) {

            HWMLocalCache.getInstance().saveUser(user);
            Intent intent = new Intent(this, HWMStatsActivity.class);
            intent.putExtra("comesFromStats", false);
            intent.putExtra("userObjectId", user.getUserObjectId());
            intent.putExtra("userStats", user.hasStats() ? user.getStats() : "");
            intent.putExtra("userGender", user.hasGender() ? user.getGender() : "");
            intent.putExtra("userFirstName", user.hasFirstName() ? user.getFirstName() : "");
            intent.putExtra("userRankingPoints", user.getRankingPoints());
            startActivityForResult(intent, HWMConstants.STATS_REQUEST_CODE);
        }
    }

//endregion

//region Users Management

    private void checkBonusGift()
    {
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null)
        {
            HWMUserManager.getInstance().checkUserLanguage();
        }
    }

    /**
     * Builds one query with the players and, for each of the five sets, the question filter;
     * loadAllDatas adds each question's data too. Local lookups use localObjectId and take the
     * first result; remote lookups use getInBackground with the object id. Both pass isLocal as
     * false.
     */
    private void getMatch(String matchId, final HWMICompletion completion, boolean loadAllDatas, boolean isInLocalDataStore) {

        ParseQuery<HWMMatch> query = ParseQuery.getQuery(HWMMatch.class);
        if (isInLocalDataStore) {
            query.fromLocalDatastore(); // First try from the local storage
            query.whereEqualTo("localObjectId", matchId);
        }

        query.include("user1");
        query.include("user2");

        if (loadAllDatas) {

            Log.d("fetchDatas", "Fetching datas for match " + matchId);
            query.include("firstSet.question.filter");
            query.include("firstSet.question.datas");
            query.include("secondSet.question.filter");
            query.include("secondSet.question.datas");
            query.include("thirdSet.question.filter");
            query.include("thirdSet.question.datas");
            query.include("fourthSet.question.filter");
            query.include("fourthSet.question.datas");
            query.include("fifthSet.question.filter");
            query.include("fifthSet.question.datas");

        } else {

            Log.d("fetchDatas", "Fetching answers only for match " + matchId);
            query.include("firstSet.question.filter");
            query.include("secondSet.question.filter");
            query.include("thirdSet.question.filter");
            query.include("fourthSet.question.filter");
            query.include("fifthSet.question.filter");
        }

        if (isInLocalDataStore) {

            query.findInBackground(new FindCallback<HWMMatch>() {
                @Override
                public void done(List<HWMMatch> objects, ParseException e) {
                    // An empty local result counts as an error as well.
                    if ((e == null) && !objects.isEmpty()) {
                        HWMMatch match = objects.get(0);
                        if (match != null) {
                            // Local matches get the opponent's answers merged in before being
                            // handed back.
                            match.addOpponentAnswersIfNeeded(HWMHomeActivity.this);
                            if (completion != null) {
                                completion.onSuccess(match, false);
                            }
                        }
                    } else {
                        completion.onError();
                    }
                }
            });
        } else {
            query.getInBackground(matchId, new GetCallback<HWMMatch>()  {
                @Override
                public void done(HWMMatch object, ParseException e) {

                    if (completion != null) {

                        if (e == null) {
                            completion.onSuccess(object, false);
                        } else {
                            completion.onError();
                        }
                    }
                }
            });
        }
    }

    public void playAgain(HWMMatch match)
    {
        prepareNewMatchAgainst(match.getOpponentUser());
    }

    /**
     * With user data present the match is created directly. If a login is already running the user
     * gets an alert instead; otherwise the user is logged in again, and each failed attempt calls
     * this method again.
     */
    public void prepareNewMatchAgainst(final HWMUser user) {

        loader.show(R.string.kLoading);

        final HWMUserManager userManager = HWMUserManager.getInstance();
        if (userManager.areUserInformationsSet()) {

            createOrGetMatch(user);

        } else {

            if (userManager.isCurrentlyLogin) {

                loader.hide();
                HWMUtility.showAlert(this, R.string.kLoaderRestoringPurchaseFailedTitle, R.string.kLoaderRestoringPurchaseFailedDescription);

            } else {

                // This local loader shadows the field; the field loader shown at the start is
                // dismissed in createOrGetMatch.
                final HWMLoader loader = new HWMLoader(this);
                loader.show(R.string.kSettingsLogout);

                userManager.logoutAndLoginUserAutomatically(this, new HWMILogin() {
                    @Override
                    public void onSuccess(boolean isNewUser) {

                        loader.hide();
                        createOrGetMatch(user);
                    }

                    @Override
                    public void onError(boolean needsSignUp) {

                        loader.hide();
                        prepareNewMatchAgainst(user);
                    }
                }, false);
            }
        }
    }

    /**
     * The new or existing match is inserted in progress, then opened: in view mode when the
     * current user already answered the first set, otherwise with gameplay stacked on top.
     */
    private void createOrGetMatch(HWMUser user) {

        final HWMUser parseCurrentUser = HWMUser.getParseCurrentUser();
        if (parseCurrentUser != null) {

            HWMMatchManager.createOrGetMatch(user, new HWMICompletion() {
                @Override
                public void onSuccess(ParseObject object, boolean shouldSave) {

                    if (isDestroyed()) {
                        return;
                    }

                    if (loader != null) {
                        loader.dismiss();
                    }

                    HWMMatch match = (HWMMatch)object;
                    if (match != null) {
                        insertMatchInProgress(match);

                        HWMSet firstSet = match.getFirstSet();
                        if (firstSet != null) {

                            boolean hasAnsweredFirstSet = firstSet.hasBeenAnsweredBy(parseCurrentUser);
                            startGameOverViewActivity(match, hasAnsweredFirstSet);
                        }
                    }
                }

                @Override
                public void onError() {

                    if (!isDestroyed()) {
                        if (loader != null) {
                            loader.dismiss();
                        }
                    }
                }
            });
        }
    }

//endregion

//region Ads Management


    private void initAdRect() {

        if (HWMUserManager.getInstance().shouldDisplayAds()) {

            adRect = HWMAdRectManager.getInstance(this);
        }
    }

    /**
     * Returns early when the strip exists, so the fake-ads callback and initActivity can both call
     * it. Its 50 dp height is replaced by banner_height once displayAdBanner runs.
     */
    private void initAdBannerContainer() {

        if (adBannerContainer != null) {
            return;
        }

        float scale = getResources().getDisplayMetrics().density;

        adBannerContainer = new RelativeLayout(this);

        adBannerContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(50 * scale));
        layoutParams.setMargins(0, (int)(0 * scale), 0, 0);

        homeContainer.addView(adBannerContainer, layoutParams);
    }

    /**
     * The strip is refilled on every call. The fake banner goes in first, then for users shown ads
     * the remove-ads banner and the real banner, so later views draw on top of earlier ones.
     */
    private void displayAdBanner() {
        Log.d("ADS-BANNER", "displayAdBanner");

        if (adBannerContainer != null) {

            adBannerContainer.removeAllViews();

            fakeBanner = new HWMFakeBanner(this, this);

            RelativeLayout.LayoutParams bannerFakeLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            bannerFakeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            adBannerContainer.addView(fakeBanner, bannerFakeLayoutParams);

            if (HWMUserManager.getInstance().shouldDisplayAds()) {

                // The banner is a shared instance whose listener is pointed at this activity on
                // each call.
                adBanner = HWMAdBannerManager.getInstance(this);
                adBanner.setListener(this);

                // A view can have only one parent, so the shared banner is detached from any
                // previous container before being added here.
                ViewGroup parent = (ViewGroup)adBanner.getParent();

                if (parent != null) {
                    parent.removeAllViews();
                }

                if (adBannerContainer != null) {

                    removeAdsBanner = new HWMRemoveAdsBanner(this);
                    // The remove-ads banner is visible only while no real ad is loaded; the load
                    // callbacks below toggle it.
                    int visibility = adBanner.IsLoaded() ? View.GONE : View.VISIBLE;
                    removeAdsBanner.setVisibility(visibility);
                    removeAdsBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setActiveView(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop);
                        }
                    });

                    RelativeLayout.LayoutParams removeAdsBannerParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    removeAdsBannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    adBannerContainer.addView(removeAdsBanner, removeAdsBannerParams);

                    LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.banner_height));
                    parameters.setMargins(0, 0, 0, 0);

                    adBannerContainer.setLayoutParams(parameters);

                    RelativeLayout.LayoutParams bannerAdLayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    bannerAdLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    adBannerContainer.addView(adBanner, bannerAdLayoutParams);
                }
            }
        }
    }

    /**
     * A loaded ad covers the strip, so the remove-ads banner is hidden and the loaded state stored
     * on the shared banner.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {

        adBanner.SetIsLoaded(true);
        removeAdsBanner.setVisibility(View.GONE);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    /**
     * On failure the remove-ads banner shows through again.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

        adBanner.SetIsLoaded(false);
        removeAdsBanner.setVisibility(View.VISIBLE);
    }

    /**
     * A display failure shows the remove-ads banner but leaves the loaded flag as it was.
     */
    @Override
    public void onAdDisplayFailed( MaxAd ad, MaxError error) {

        removeAdsBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    /**
     * Callbacks are registered before loading so the load result reaches this activity.
     */
    private void initRewardedVideoAd() {

        if (HWMUserManager.getInstance().shouldDisplayAds()) {
            initRewardedVideoCallbacks();
            HWMRewardedVideoManager.getInstance().loadVideo();
        }
    }

    private void initRewardedVideoCallbacks() {
        
        if (HWMUserManager.getInstance().shouldDisplayAds()) {

            HWMRewardedVideoManager.getInstance().init(new HWMRewardedVideoManager.HWMIRewardedVideo() {

                @Override
                public void didFinishToWatchVideo(boolean shouldGiveReward) {

                    // A finished video rewards the daily reward view when showRewardedVideoAd was
                    // called for it and that view exists; otherwise the generic reward view opens.
                    if (shouldGiveReward) {
                        if (shouldCollectDailyReward && (dailyRewardView != null)) {
                            dailyRewardView.collectDailyReward();
                        } else {
                            showRewardView();
                        }
                    }
                }

                @Override
                public void didSuccessToLoadVideo() {

                    // Success and failure both refresh the header and the daily reward's triple
                    // button, which reflect whether a video is ready.
                    if (homeView != null) {
                        homeView.refreshHomeHeaderView();
                    }

                    if (dailyRewardView != null) {
                        dailyRewardView.refreshTripleButton();
                    }
                }

                @Override
                public void didFailToLoadVideo() {

                    if (homeView != null) {
                        homeView.refreshHomeHeaderView();
                    }

                    if (dailyRewardView != null) {
                        dailyRewardView.refreshTripleButton();
                    }
                }
            });
        }
    }

    /**
     * Users shown ads get a real video and the daily flag recorded; others get the fake video
     * overlay, whose giveReward callback always opens the generic reward view.
     */
    public void showRewardedVideoAd(boolean isDailyReward) {

        if (HWMUserManager.getInstance().shouldDisplayAds()) {

            shouldCollectDailyReward = isDailyReward;
            HWMRewardedVideoManager.getInstance().showVideo(this);

        } else {

            fakeVideo = new HWMFakeVideo(this, this);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            mainRelativeLayout.addView(fakeVideo, layoutParams);
        }
    }

    public void showRewardViewGift() {
        homeView.refreshHomeHeaderView();
        rewardView = new HWMRewardView(this, this, HWMRewardViewType.kTypeRewardViewGift);
        mainRelativeLayout.addView(rewardView);
        rewardView.show();
    }

    /**
     * Stores the next availability time one hour ahead in milliseconds, for example 10:00 gives
     * 11:00, then refreshes the header before showing the overlay.
     */
    public void showRewardView() {

        Date today = new Date();
        Date oneHourLater = new Date(today.getTime() + 3600 * 1000);
        HWMUserPreferences.getInstance().saveLong("rewardVideoAvailabilityDate", oneHourLater.getTime());
        homeView.refreshHomeHeaderView();
        rewardView = new HWMRewardView(this, this, HWMRewardViewType.kTypeRewardViewVideo);
        mainRelativeLayout.addView(rewardView);
        rewardView.show();
    }

    /**
     * Nulling the field after removal lets the next show create a new view.
     */
    public void removeRewardView() {
        mainRelativeLayout.removeView(rewardView);
        rewardView = null;
    }

    public void removeDailyRewardView() {
        mainRelativeLayout.removeView(dailyRewardView);
        dailyRewardView = null;
    }

    public void removeAvatarPickerView() {
        mainRelativeLayout.removeView(avatarPickerView);
        avatarPickerView = null;
    }

    public void removeAddNewUserFriendView() {
        mainRelativeLayout.removeView(addNewUserFriendView);
        addNewUserFriendView = null;
    }

    public void refreshHomeTopBar() {
        if (homeView != null) {
            homeView.refreshTopBarView();
        }
    }

    public void updateTopBarTextViews() {
        if (homeView != null) {
            homeView.updateTopBarTextViews();
        }
    }
//endregion


    public void loadRewardedVideoAd() {
        initRewardedVideoAd();
    }

    @Override
    public void closeFakeAd(View fakeAd) {
        mainRelativeLayout.removeView(fakeAd);
    }

    @Override
    public void openLinkInBrowser(String urlPath) {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath)));
    }

    @Override
    public void giveReward(View fakeVideo) {
        mainRelativeLayout.removeView(fakeVideo);
        showRewardView();
    }

// region Tutorial
    public void startTutorialIfNeeded() {

        if (tutorialIsActive == false) {
            if (HWMUserPreferences.getInstance().getBoolean("isNewUserDeserveTutorial", false)) {
                boolean hasSeenHomeTutorial = HWMUserPreferences.getInstance().getBoolean("hasSeenHomeTutorial", false);
                if (hasSeenHomeTutorial == false) {

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            startTutorial();
                        }
                    });
                }
            }
        }
    }

    private void startTutorial() {

        tutorialIsActive = true;

        blackBackgroundLayout = new RelativeLayout(this);
        blackBackgroundLayout.setBackgroundColor(Color.BLACK);
        // Alpha 200 of 255 dims the screen while leaving it faintly visible.
        blackBackgroundLayout.getBackground().setAlpha(200);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainRelativeLayout.addView(blackBackgroundLayout, layoutParams);

        showTutorial();
    }

    /**
     * The bubble is 320 by 65 dp, holds up to four lines and shrinks its text from 17 down to 10
     * to fit.
     */
    private void showBubble(int rId) {
        float scale = getResources().getDisplayMetrics().density;

        bubbleTextView = new HWMAutoResizeTextView(this);
        bubbleTextView.setSingleLine(false);
        bubbleTextView.setMaxLines(4);
        bubbleTextView.setTextSize(17);
        bubbleTextView.setMinTextSize(10);
        bubbleTextView.setTextColor(ContextCompat.getColor(this, R.color.gray));
        bubbleTextView.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf"));
        bubbleTextView.setGravity(Gravity.CENTER); // Horizontally and vertically center the text
        bubbleTextView.setText(rId);

        bubbleTextView.setPadding((int)(10 * scale), (int)(5 * scale), (int)(5 * scale), (int)(10 * scale));

        HWMUtility.setRoundedBackground(this, bubbleTextView, R.color.white, 20);

        bubbleParams = new RelativeLayout.LayoutParams((int)(320 * scale), (int)(65 * scale));

        blackBackgroundLayout.addView(bubbleTextView, bubbleParams);
    }

    private void showTutorial() {

        float scale = getResources().getDisplayMetrics().density;

        // Waits for the window insets and then for a layout pass, so getLocationOnScreen returns
        // the button's final position.
        HWMWindowInsetsManager.getInstance().addInsetsReadyListener(() -> {
            mainRelativeLayout.post(() -> {
                showBubble(R.string.kTutorialHome);

                int[] homeNewButtonLocation = new int[2];

                if (homeView != null) {
                    float newGameButtonHeight = homeView.homeHeaderView.getNewGameButtonHeight();
                    homeView.homeHeaderView.newGameButton.getLocationOnScreen(homeNewButtonLocation);

                    // Set margins for the bubble
                    bubbleParams.setMargins(0, (int) (homeNewButtonLocation[1] + (80 * scale)), 0, 0);
                    bubbleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    // Place the new game button above the dark overlay so the user can click it
                    RelativeLayout.LayoutParams homeNewGameButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  (int) (newGameButtonHeight * scale));
                    // The header's new-game button is moved into the overlay at the same screen
                    // position, so it stays clickable above the dim layer; its height is scaled by
                    // the density.
                    homeNewGameButtonParams.setMargins((int) (20 * scale), homeNewButtonLocation[1], 0, (int) (20 * scale));
                    homeNewGameButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    
                    HWMReliefButton newGameButton = homeView.homeHeaderView.getNewGameButton();
                    // In the tutorial the button marks the home step as seen and starts a random
                    // match instead of its usual action.
                    newGameButton.setAction(new HWMIAction() {
                        @Override
                        public void onClick() {

                            HWMUserPreferences.getInstance().saveBoolean("hasSeenHomeTutorial", true);
                            initRandomMatch();
                        }
                    });

                    blackBackgroundLayout.addView(newGameButton, homeNewGameButtonParams);
                }

                Button actionButton = new Button(this);
                actionButton.setSoundEffectsEnabled(false);
                actionButton.setTransformationMethod(null);
                actionButton.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf"));
                actionButton.setTextColor(Color.WHITE);
                actionButton.setTextSize(16);
                actionButton.setBackgroundColor(Color.TRANSPARENT);
                actionButton.setText(R.string.kSkipTutorial);

                // Skipping marks all three tutorial steps as seen and clears the new-user flag,
                // then removes the whole overlay in one call.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Remove Tutorial flag for the next step
                        HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", false);

                        // Set flag so that the tutorial won't pop up anymore
                        HWMUserPreferences.getInstance().saveBoolean("hasSeenHomeTutorial", true);
                        HWMUserPreferences.getInstance().saveBoolean("hasSeenMatchTutorial", true);
                        HWMUserPreferences.getInstance().saveBoolean("hasSeenGameTutorial", true);

                        mainRelativeLayout.removeView(blackBackgroundLayout);   // Simply remove the entire view containing the following sub views marking the end of the tutorial
                    }
                });

                RelativeLayout.LayoutParams skipButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * scale));
                skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The skip button sits 110 dp above the bottom inset reported by the insets
                // manager.
                skipButtonParams.setMargins(0, 0, 0, HWMWindowInsetsManager.getInstance().getBottomInset() + (int) (110 * scale));

                blackBackgroundLayout.addView(actionButton, skipButtonParams);
            });
        });
    }

    /**
     * Runs at most once per instance. It sends the app language, current opponent ids and an
     * onboarding flag to a cloud function; when the server returns no match, a match without an
     * opponent is created locally and saved.
     */
    private void initRandomMatch() {

        if (canCreateNewMatch) {

            canShowGRPD = false;
            canCreateNewMatch = false;

            loader.show(R.string.kLoaderSearchingForOpponentTitle);

            HWMUserManager.getInstance().checkUserLanguage();

            HWMUser user = HWMUser.getParseCurrentUser();

            Map<String, Object> params = new HashMap<>();
            if (user != null) {
                if (user.hasLanguage() == true) // This test -> App interface Language
                {
                    // Send Languages parameters
                    params.put("appLanguage", user.getLanguage());
                }
            }

            // Send -> Current opponents id parameters
            params.put("currentOpponentUsers", HWMUserManager.getInstance().getCurrentOpponentsIds());

            // Send -> Check if new player 
            try {

                boolean isOnBoarding = false;
                // Stored as a JSON array of played ids; an absent or empty value means the user is
                // still onboarding.
                String localDatasPlayed = HWMUserPreferences.getInstance().getString("LOCAL_DATAS_PLAYED");
                if ((localDatasPlayed == null) || (localDatasPlayed.isEmpty())) {

                    isOnBoarding = true;

                } else {

                    JSONArray localPlayedDatas = new JSONArray(localDatasPlayed);
                    if ((localPlayedDatas != null)) {

                        int numberOfGamesPlayed = 0;
                        for (int i = 0; i < localPlayedDatas.length(); ++i) {
                            String playedDataId = localPlayedDatas.optString(i);
                            if (playedDataId != null) {
                                numberOfGamesPlayed ++;
                            }
                        }

                        // Fewer than 15 counted ids means onboarding; for example 9 stored ids
                        // send isOnBoarding true, while 20 ids omit the key.
                        if (numberOfGamesPlayed < 15) {
                            isOnBoarding = true;
                        }
                    }
                }

                // The key is only sent when true, so the server never receives an explicit false.
                if (isOnBoarding == true) {
                    params.put("isOnBoarding", isOnBoarding);
                }

            } catch (Exception e) {
                Log.d("FightList", e.toString());
            }

            ParseCloud.callFunctionInBackground("getLocalizedBestRandomMatchByLang", params, new FunctionCallback<HWMMatch>() {
                @Override
                public void done(HWMMatch match, ParseException e) {

                    if (e != null) { // We got no match from the serverSide

                        HWMMatchManager.createMatch(null, new HWMICompletion() {
                            @Override
                            public void onSuccess(ParseObject object, boolean shouldSave) {

                                if (isDestroyed()) {
                                    return;
                                }

                                if (loader != null) {
                                    loader.dismiss();
                                }

                                HWMMatch match = (HWMMatch)object;
                                if (match != null) {
                                    loadNewMatch(match, shouldSave);
                                } else {

                                    // When local creation fails, finish() closes Home itself.
                                    finish();

                                    canShowGRPD = true;
                                }
                            }

                            @Override
                            public void onError()
                            {
                                if (isDestroyed()) {
                                    return;
                                }

                                if (loader != null) {
                                    loader.dismiss();
                                }

                                finish();

                                canShowGRPD = true;
                            }
                        });

                    } else { // We received a match from the serverSide

                        if (isDestroyed()) {
                            return;
                        }

                        if (loader != null) {
                            loader.dismiss();
                        }

                        // A server match is already stored, so it is loaded without saving again.
                        loadNewMatch(match, false);
                    }
                }
            });
        }
    }

    /**
     * Marks the user as playing, pins it, saves only when asked, caches it and opens the overview,
     * stacking gameplay when the first set is unanswered. It bypasses canStartAnotherActivity and
     * always removes the tutorial overlay.
     */
    private void loadNewMatch(HWMMatch match, boolean shouldSave) {

        HWMUser user = HWMUser.getParseCurrentUser();
        if ((user != null) && (match != null)) {

            if (match.getCurrentUserState() == HWMMatchState.HWMMatchNotStarted) {
                match.setCurrentUserState(HWMMatchState.HWMMatchPlaying);
            }

            match.pinInBackground();

            if (shouldSave) {
                match.saveMatchInBackground();
            }

            match.initLocalVariable();

            insertMatchInProgress(match);

            HWMLocalCache.getInstance().saveMatch(match);

            HWMSet firstSet = match.getFirstSet();
            if (firstSet != null) {

                boolean isReplayMode = firstSet.hasBeenAnsweredBy(user);

                Intent intent = new Intent(HWMHomeActivity.this, HWMGameOverviewActivity.class);
                if (!isReplayMode) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // No animation between screens
                }

                intent.putExtra("matchId", match.getMatchObjectId());
                startActivityForResult(intent, HWMConstants.GAME_OVERVIEW_REQUEST_CODE);

                if (!isReplayMode) {
                    intent = new Intent(HWMHomeActivity.this, HWMGamePlayActivity.class);
                    intent.putExtra("matchId", match.getMatchObjectId());
                    intent.putExtra("setIndex", 0);
                    startActivityForResult(intent, HWMConstants.PLAY_SET_REQUEST_CODE);
                }

                canShowGRPD = false;
            }

            // The tutorial overlay is removed once the match has been opened.
            mainRelativeLayout.removeView(blackBackgroundLayout); // Stop initial tutorial
        }
    }

//endregion


//region Other

    public void refreshUserProfile()
    {
        // Posted to the UI thread so upload and save callbacks on background threads can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (homeView != null) {
                    homeView.refreshProfileView();
                }

                if (statsView != null) {
                    statsView.refreshProfileView();
                }

                if (rankingView != null) {
                    rankingView.reloadListViews();
                }

                if (settingsView != null) {
                    settingsView.reloadListView(false);
                }
            }
        });
    }

//endregion


    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null) {

                final String action = intent.getAction();
                if (action != null) {

                    switch (action) {
                        // Fetches and validates the match as showMatch does, but only updates the
                        // lists without opening a screen. Type "1" fetches all question data and
                        // inserts in progress, "2" and "3" reposition it, "5" moves it to done,
                        // and "4" refreshes the home view.
                        case "PARSE_PUSH_NOTIFICATIONS_BROADCAST": { // Receive push notification transmitted from the service

                            final String matchId = intent.getStringExtra("matchId");
                            final String notificationType = intent.getStringExtra("notificationType");

                            if ((matchId != null) && (notificationType != null)) {

                                getMatch(matchId, new HWMICompletion() {
                                    @Override
                                    public void onSuccess(ParseObject object, boolean isLocal) {

                                        final HWMMatch match = (HWMMatch) object;
                                        if (match != null) {

                                            match.checkValidity(new HWMIValidity() {
                                                @Override
                                                public void onCompletion(boolean isValid, boolean shouldUnpin, boolean shouldSaveInBackground) {

                                                    if (isDestroyed()) {
                                                        return;
                                                    }

                                                    if (isValid) {

                                                        match.pinInBackground();
                                                        match.restoreCoherency();

                                                        if (notificationType.equals("1")) {
                                                            insertMatchInProgress(match);
                                                        } else if (notificationType.equals("2") || notificationType.equals("3")) {
                                                            removeMatchInProgress(match);
                                                            insertMatchInProgress(match);
                                                        } else if (notificationType.equals("5")) {
                                                            removeMatchInProgress(match);
                                                            insertMatchDone(match);
                                                        } else if (notificationType.equals("4")) {
                                                            homeView.refresh(); // We need to refresh the view
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError() {

                                    }

                                }, notificationType.equals("1"), matchId.startsWith("match:"));
                            }
                        }
                            break;

                        case "MATCH_SAVE_HOME_REFRESH_BRODCAST": {
                            // The match is read from the local cache, not by the id; the extra
                            // only has to be present.
                            String matchId = intent.getStringExtra("matchId");
                            if (matchId != null) {
                                HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
                                if (match != null) {
                                    updateMatchInProgress(match, 0);
                                }
                            }
                        }
                            break;

                        case "SWAP_USERS_BROADCAST": {
                            // Rebuilds the pages behind the selected tab for the newly active
                            // user.
                            swapUser();
                        }
                            break;
                        
                        default:
                            break;
                    }
                }
            }
        }
    };

}
