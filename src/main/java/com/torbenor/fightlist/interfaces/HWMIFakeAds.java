/*
 * Handles a fake ad's close, reward and link actions; close and reward receive the tapped sender
 * view.
 */
package com.torbenor.fightlist.interfaces;

import android.view.View;

public interface HWMIFakeAds {

    public void closeFakeAd (View sender);
    public void giveReward (View sender);
    public void openLinkInBrowser (String link);
}
