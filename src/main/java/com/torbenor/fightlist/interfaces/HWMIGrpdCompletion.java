/*
 * Callback whose only method asks the implementer to reload its ads.
 */
package com.torbenor.fightlist.interfaces;

public interface HWMIGrpdCompletion {

    public void reloadAds ();
}
