/*
 * Lets a profile view ask its host to refresh the username or picture, or to switch to another
 * home tab page.
 */
package com.torbenor.fightlist.interfaces;

import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;

public interface HWMIProfileView {

    public void updateUsername ();
    public void updatePicture ();
    public void showPage (HWMHomeTabbar.HWMHomeTabbarPage page);
}
