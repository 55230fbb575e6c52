/*
 * Callbacks from the game overview screen to its controller: starting a round from a set or
 * showing one by index, moving to the next round, the wand view and rewarded videos, reporting
 * wrong answers, syncing sets, opponent stats, sharing, and closing or replaying.
 */
package com.torbenor.fightlist.interfaces;

import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;

public interface HWMIGameOverview {

    public void startRound (HWMSet set);
    public void showRound (int indexSet, boolean isError);
    public void showNextRound ();
    public void closeGameResult ();
    public void playAgain (boolean newMatch);
    public void submitWrongAnswer (HWMSet set, String answer);
    public void showWandView (HWMSet iSet);
    public void showRewardedVideoAd (HWMSet iSet);
    public void closeWandView ();
    public void synchronizeSet (HWMSet iSet);
    public void showOpponentUserStats (HWMUser iUser);
    public void shareOnFacebook ();
}
