package com.torbenor.fightlist.chat;

import com.stfalcon.chatkit.commons.models.IUser;
import com.torbenor.fightlist.models.HWMUser;

/**
 * A chat participant. The id is the user's object id (the local id for bots), which the adapter
 * compares with the current user's to tell outgoing messages; the avatar is the same id, which
 * HWMChatActivity's image loader receives as the url.
 */
public class HWMChatUser implements IUser {

    private final HWMUser user;

    /**
     * online is not shown by the chat list.
     */
    public HWMChatUser(HWMUser user, boolean online) {
        this.user = user;
    }

    @Override
    public String getId() {
        return user.getUserObjectId();
    }

    @Override
    public String getName() {
        return user.getFirstName();
    }

    @Override
    public String getAvatar() {
        return user.getUserObjectId();
    }
}
