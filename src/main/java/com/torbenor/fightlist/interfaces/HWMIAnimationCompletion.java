/*
 * Single no-argument callback that signals an animation has completed.
 */
package com.torbenor.fightlist.interfaces;

public interface HWMIAnimationCompletion {

    public void onAnimationComplete ();
}
