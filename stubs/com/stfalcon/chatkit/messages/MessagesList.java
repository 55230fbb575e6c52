// Stand-in for the chat UI library's message list: a list view that keeps the newest message at the bottom.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MessagesList extends ListView {
    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStackFromBottom(true);
        setDivider(null);
    }

    public void setAdapter(MessagesListAdapter<?> adapter) {
        adapter.list = this;
        super.setAdapter(adapter);
    }
}
