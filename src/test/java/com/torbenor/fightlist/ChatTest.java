/*
 * Plays a chat inside one match between two players. Ann writes from her overview, Bob sees the
 * new-message mark and replies, and Ann then sees the reply beside Bob's picture. Each step opens
 * the chat from the match overview through openChat, and rows counts the message views that are
 * shown.
 */
package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.activities.HWMChatActivity;
import com.torbenor.fightlist.activities.HWMGameOverviewActivity;
import com.torbenor.fightlist.managers.HWMLocalCache;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

public class ChatTest extends AppTestCase {

    @Test
    public void playersChatInTheirMatchAndTheOpponentSeesTheNewMessageMark() throws Exception {
        TwoPlayers players = TwoPlayers.withMatch();
        ActivityController<HWMGameOverviewActivity> overview = TwoPlayers.playTurn(players.ann, "Bob", 1, false);
        Activity chat = openChat(overview.get());
        // Tapping Send with nothing typed must add no row.
        AppDriver.tap(chat, "Send");
        assertEquals(0, rows(chat));
        AppDriver.type(chat, "Hello Bob");
        AppDriver.tap(chat, "Send");
        AppDriver.find(chat, "Hello Bob");
        assertEquals(1, rows(chat));
        chat.finish();

        overview = TwoPlayers.openMatch(TwoPlayers.startAs(players.bob), "Ann");
        TextView chatButton = AppDriver.exactly(overview.get(), overview.get().getString(R.string.fa_comment));
        // Before Bob opens the chat, the new-message mark shows as the chat button's text colour,
        // HWMRandomColor.
        assertEquals(ContextCompat.getColor(chat, R.color.HWMRandomColor), chatButton.getCurrentTextColor());
        chat = openChat(overview.get());
        AppDriver.find(chat, "Hello Bob");
        AppDriver.type(chat, "Hi Ann");
        AppDriver.tap(chat, "Send");
        chat.finish();

        // Ann sees Bob's reply beside his picture.
        overview = TwoPlayers.openMatch(TwoPlayers.startAs(players.ann), "Bob");
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A 3×3 picture is used so that its width of 3 can be recognised later in the avatar.
        Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        // The picture is put in the local cache under Bob's object id before the chat opens, so
        // the reply row can show it.
        HWMLocalCache.getInstance().saveImage(players.bobUser.getObjectId(), picture.toByteArray());
        chat = openChat(overview.get());
        TextView reply = AppDriver.find(chat, "Hi Ann");
        // The avatar is taken as the first child of the row that holds the reply text.
        ImageView avatar = (ImageView) ((ViewGroup) reply.getParent()).getChildAt(0);
        assertEquals(3, ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    private static Activity openChat(Activity overview) {
        AppDriver.tap(AppDriver.exactly(overview, overview.getString(R.string.fa_comment)));
        Activity chat = AppDriver.open(overview, HWMChatActivity.class).get();
        // Waits 500 ms so the chat's messages have time to load before the caller reads them.
        AppDriver.idle(500);
        return chat;
    }

    /** The messages shown. */
    private static int rows(Activity chat) {
        int rows = 0;
        for (android.view.View view : AppDriver.views(chat)) {
            // Every ImageView counts, along with each TextView inside a LinearLayout that sits
            // directly in a ListView, so an empty chat must show neither.
            if (view instanceof ImageView || (view instanceof TextView && view.getParent() instanceof android.widget.LinearLayout
                    && view.getParent().getParent() instanceof android.widget.ListView)) rows++;
        }
        return rows;
    }
}
