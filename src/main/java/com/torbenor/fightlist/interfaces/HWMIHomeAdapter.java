/*
 * Lets a home list cell be told to close its action button.
 */
package com.torbenor.fightlist.interfaces;

public interface HWMIHomeAdapter {

    public void onCloseActionButton ();

}
