/*
 * Actions a set-play screen exposes: bonus time, rewarded video, pop-up removal and speeding up
 * time.
 */
package com.torbenor.fightlist.interfaces;

public interface HWMIPlaySet {

    public void addBonusTimeIfPossible ();
    public void showRewardedVideo ();
    public void removeExtraJokerPopUpView ();
    public void onSpeedUpTime ();
}
