/*
 * Lets an avatar picker ask its host to refresh the profile or to remove the picker.
 */
package com.torbenor.fightlist.interfaces;

public interface HWMIAvatarPickerView {

    public void refreshUserProfile ();
    public void removeAvatarPickerView ();
}
