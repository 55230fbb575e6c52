/*
 * Receives events from an avatar image view, passing the view itself so one listener can tell
 * several avatars apart.
 */
package com.torbenor.fightlist.interfaces;

import com.torbenor.fightlist.views.home.home.HWMAvatarImageView;

public interface HWMIAvatarImageView {

    public void showUnlockView(HWMAvatarImageView avatarImageView);
    public void didTapAvatarImageView(HWMAvatarImageView avatarImageView);
}
