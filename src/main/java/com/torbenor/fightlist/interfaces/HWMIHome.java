/*
 * Contract the home screen host fulfils for its pages and cells: switching and reloading tab
 * pages, refreshing the top bar, username and picture, and inserting, updating or removing matches
 * in the in-progress and done lists. It also shows ads, rewards and pop-ups and launches other
 * screens. wizz and giveUp take the calling cell as an HWMIHomeAdapter, whose only method is
 * onCloseActionButton, so the host can reach back to that cell. runOnMainThread lets callers hand
 * a Runnable to the host to run on the main thread.
 */
package com.torbenor.fightlist.interfaces;

import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;

public interface HWMIHome {

    public void showPage (HWMHomeTabbar.HWMHomeTabbarPage page);
    public void showRewardedVideoAd (boolean isDailyReward);
    public void loadRewardedVideoAd ();
    public void updateTopBarTextViews();
    public void updateUsername ();
    public void updatePicture();
    public void showPrivacyPreferencyPopUp ();
    public void insertMatchDone(HWMMatch iMatch);
    public void removeMatchDone (HWMMatch iMatch);
    public void logoutUser (boolean iRestart );
    public void reloadPage (HWMHomeTabbar.HWMHomeTabbarPage page);
    public void startFacebookFriendActivity ();
    public void prepareNewMatchAgainst(HWMUser iOpponent);
    public void removeRewardView();
    public void submitTheme();
    public void hideSoftKeyboard();
    public void rateApplication();
    public void removeAppRatingView();
    public void openPlayStore ();
    public void inviteFriends();
    public void followUs();
    public void contactUs ();
    public void showLanguageSelection ();
    public void restorePurchases ();
    public void showFaq();
    public void startNewGameActivity ();
    public void insertMatchInProgress(HWMMatch iMatch);
    public void removeMatchInProgress(HWMMatch iMatch);
    public void removeAddNewUserFriendView ();
    public void refreshHomeTopBar();
    public void wizz(HWMMatch iMatch, final HWMIHomeAdapter iCell);
    public void giveUp(final HWMMatch iMatch, final HWMIHomeAdapter iCell);
    public void showOpponentUserStats(HWMUser iUser);
    /**
     * Overload for callers that hold only a user id and first name rather than a full HWMUser.
     */
    public void showOpponentUserStats(String userId, String firstName);
    public void removeDailyRewardView ();
    public void showRewardViewGift();
    public void showPrivacyPolicyUrl ();
    public void startGameOverViewActivity(HWMMatch iMatch, boolean isViewMode);
    public void updateMatchInProgress(HWMMatch iMatch, int iProgress);
    public void restartAppFromStart();
    public void runOnMainThread(Runnable iBlock);

}
