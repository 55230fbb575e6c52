// Stand-in for the chat UI library's view holder configuration (the adapter here has one built-in layout).
package com.stfalcon.chatkit.messages;

public class MessageHolders {
}
