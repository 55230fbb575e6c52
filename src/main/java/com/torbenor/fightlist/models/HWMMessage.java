/*
 * Parse-backed chat message tied to a sender, a match and a text. The static factory sets all
 * three fields. When a match is given, it also attaches an ACL that grants read access to the
 * match's first player, and to the second player unless that player is a bot.
 */
package com.torbenor.fightlist.models;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import org.json.JSONObject;

@ParseClassName("Message")
public class HWMMessage extends ParseObject {

    public HWMUser getSender() {
        return (HWMUser) getParseObject("sender");
    }

    public void setSender(HWMUser aSender) {
        // A null sender is stored as JSONObject.NULL, an explicit JSON null, rather than being
        // passed straight to put.
        put("sender", (aSender == null) ? JSONObject.NULL : aSender);
    }

    public String getText() {
        return getString("text");
    }

    public void setText(String aText) {
        put("text", aText);
    }

    public HWMMatch getMatch() {
        return (HWMMatch) getParseObject("match");
    }

    public void setMatch(HWMMatch aMatch) {
        put("match", aMatch);
    }

    public static HWMMessage getMessage(HWMUser aSender, HWMMatch aMatch, String aText) {
        HWMMessage message = new HWMMessage();
        message.setSender(aSender);
        message.setMatch(aMatch);
        message.setText(aText);

        if (aMatch != null) {
            // The ACL starts empty, so only the players added below get read access, and no write
            // access is granted here.
            ParseACL postACL = new ParseACL();

            HWMUser player1 = aMatch.getUser1();
            if (player1 != null) {
                postACL.setReadAccess(player1, true);
            }

            HWMUser player2 = aMatch.getUser2();
            if (player2 != null && !player2.isBot()) {
                postACL.setReadAccess(player2, true);
            }

            message.setACL(postACL);
        }

        return message;
    }

    /**
     * Plain Java field rather than a Parse key, so it is not saved with the object and starts
     * false on every new instance.
     */
    public boolean isValidated = false;
}
