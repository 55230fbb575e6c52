package com.torbenor.fightlist.chat;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * One message of the chat list: a Parse message id, or a local unique id until the list is
 * reloaded.
 */
public class HWMChatMessage implements IMessage {

    private final String id;
    private final HWMChatUser user;
    private final String text;
    private final Date createdAt;

    public HWMChatMessage(String id, HWMChatUser user, String text, Date createdAt) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public HWMChatUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }
}
