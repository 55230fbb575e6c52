/*
 * Single hook an activity implements so it can react on becoming active.
 */
package com.torbenor.fightlist.interfaces;

public interface HWMIBaseActivity {

    public void onBecomeActive ();
}
