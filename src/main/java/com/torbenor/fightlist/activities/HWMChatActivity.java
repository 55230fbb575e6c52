/*
 * Shows the chat for the match held in the local cache, loads its messages from Parse and sends
 * new ones. onCreate builds a custom top bar and the ChatKit adapter, or finishes at once when no
 * match is cached. onStart, swipe-to-refresh and matching push broadcasts all run
 * loadMatchMessages, which replaces the adapter's whole contents with the query result. While
 * resumed, the activity stores the match id under CURRENT_CHAT_MATCH_ID and listens for push
 * broadcasts. onSubmit shows a message locally and then saves it (or pins it, for bot matches)
 * together with the match, while updateChatStatus clears latestMessage whenever it holds anything
 * other than the current user's id.
 */
package com.torbenor.fightlist.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.chat.HWMChatMessage;
import com.torbenor.fightlist.chat.HWMChatUser;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMMessage;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements MessageInput.InputListener so that onSubmit receives the text typed into the input
 * registered in onCreate.
 */
public class HWMChatActivity extends AppCompatActivity implements MessageInput.InputListener {

    //MARK: - Class properties -

    private LinearLayout mainLayout;

    /**
     * Assigned only in onCreate from the local cache; the image loader, the query and the receiver
     * all read it without a null check, relying on onCreate finishing the activity when no match
     * exists.
     */
    private HWMMatch match;

    /**
     * Set to true by the receiver just before a reload and reset to false when any load callback
     * completes.
     */
    private boolean comesFromNotification = false;
    /**
     * Becomes true in the first query callback, so later loads from refresh or notifications skip
     * the blocking loader.
     */
    private boolean hasLoadMessagesFirstTime = false;

    /**
     * Created only on the first load and never cleared, so later callbacks dismiss this same
     * instance again.
     */
    private HWMLoader loader;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Rebuilt from scratch by showMessages on every successful non-empty load and then handed
     * whole to the adapter.
     */
    private List<HWMChatMessage> chatMessages = new ArrayList<>();

    protected ImageLoader imageLoader;
    /**
     * Stays null when there is no Parse current user, because initAdapter only builds it in that
     * case.
     */
    protected MessagesListAdapter<HWMChatMessage> messagesAdapter;

    private MessagesList messagesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwmchat);

        final View contentView = findViewById(android.R.id.content);
        // The bottom padding is captured once so the listener adds the keyboard height to a fixed
        // base instead of piling it onto its own earlier result; with a base of 0 and an 800px
        // keyboard the padding becomes 800, then returns to 0 when the keyboard hides.
        final int originalBottomPadding = contentView.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), originalBottomPadding + imeInsets.bottom);
            // Insets are returned unconsumed, so views further down, such as mainLayout handled by
            // the insets manager, still receive them.
            return insets;
        });

        mainLayout = findViewById(R.id.chatMainLayout);
        HWMWindowInsetsManager.getInstance().install(mainLayout);

        MessageInput input = findViewById(R.id.chatMessageInput);
        input.setInputListener(this);

        // The match comes from the local cache rather than from the intent; without one there is
        // nothing to show, so the else branch finishes the activity.
        HWMMatch m = HWMLocalCache.getInstance().retrieveMatch();
        if (m != null) {
            match = m;

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            initTopBar();

            swipeContainer = findViewById(R.id.swipeContainer);
            swipeContainer.setOnRefreshListener(() -> loadMatchMessages());

            messagesList = findViewById(R.id.messagesList);

            // ChatKit passes the avatar string as url, and it is compared with user1's object id:
            // an equal value loads user1's picture, while any other value, even one that matches
            // neither user, loads user2's.
            imageLoader = (imageView, url, payload) -> {
                HWMUser user1 = match.getUser1();
                HWMUser user2 = match.getUser2();
                HWMUser user = user1;
                if (!user1.getUserObjectId().equals(url)) {
                    user = user2;
                }

                setImage(user, imageView);
            };

            // Must run after imageLoader and messagesList are assigned, since the adapter is built
            // with the loader and attached to the list.
            initAdapter();

            // The bottom cutout is added last, so it ends up below every view already in
            // mainLayout.
            addBottomBarCutout();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading on every start also refreshes the list when the user returns from the
        // background.
        this.loadMatchMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records which chat is open; onDestroy writes an empty string back to the same key.
        HWMUserPreferences.getInstance().saveString("CURRENT_CHAT_MATCH_ID", this.match.getMatchObjectId());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PARSE_PUSH_NOTIFICATIONS_BROADCAST");
        // Context.RECEIVER_NOT_EXPORTED and this overload only exist from API 33, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // With RECEIVER_NOT_EXPORTED, only broadcasts sent from inside the app can reach the
            // receiver.
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        // Runs on every resume, so returning to the chat can clear latestMessage and save the
        // match.
        this.updateChatStatus();
    }

    @Override
    protected void onPause() {
        // Unregistered here to mirror the registration in onResume; otherwise the next onResume
        // would register the same receiver a second time.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        HWMUserPreferences.getInstance().saveString("CURRENT_CHAT_MATCH_ID", "");
        System.out.println("========= Removed active chatId from NSUserDefault");

        // The receiver was released in onPause, which pairs with the registration in onResume.
        if (loader != null) {
            loader.dismiss();
        }
        // This runs again on destroy and saves only when latestMessage is not the current user's
        // id.
        this.updateChatStatus();
        super.onDestroy();
    }

    @Override
    public boolean onSubmit(CharSequence input) {
        // The timestamp is taken on the device and is used only for the local bubble; reloaded
        // messages use Parse's createdAt instead.
        Date sentDate = new Date();

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null) {
            HWMChatUser user = new HWMChatUser(currentUser, true);
            HWMChatMessage msg = new HWMChatMessage(HWMUtility.getUniqueString(), user, input.toString(), sentDate);
            // The message is shown at once, before any save, with the list scrolled to it.
            messagesAdapter.addToStart(msg, true);

            HWMMessage message = HWMMessage.getMessage(currentUser, match, msg.getText());

            // latestMessage is set to the sender's own id, so updateChatStatus on this device
            // leaves it untouched, because it only clears values that differ from the current
            // user's id.
            match.setLatestMessage(currentUser.getUserObjectId());

            // The message and the match go into one batch, so both are persisted in the same call.
            List<ParseObject> items = new ArrayList<>();
            items.add(message);
            items.add(match);

            if (match.isAgainstBotUser()) {
                // Bot matches are only pinned to the Parse local datastore, while every other
                // match is saved to the server.
                ParseObject.pinAllInBackground(items);
            } else {
                ParseObject.saveAllInBackground(items);
            }
        }

        // Returning true tells ChatKit to clear the input field, even when there was no current
        // user and nothing was sent.
        return true;
    }

    //MARK: - Private helper methods -


    private void addTopBarCutout() {
        // Starts at height 0, so any height it has comes from the insets manager it is registered
        // with.
        LinearLayout topBarCutout = new LinearLayout(this);
        topBarCutout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        topBarCutout.setLayoutParams(params);
        // Index 0 puts this cutout above everything in mainLayout; initTopBar relies on that when
        // it inserts the bar at index 1.
        mainLayout.addView(topBarCutout, 0);
        HWMWindowInsetsManager.getInstance().registerTopView(topBarCutout);
    }

    private void addBottomBarCutout() {
        LinearLayout bottomBarCutout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        // Appended at the end, zero height, and sized only through the insets manager
        // registration.
        mainLayout.addView(bottomBarCutout, params);
        HWMWindowInsetsManager.getInstance().registerBottomView(bottomBarCutout);
    }

    private void initTopBar() {
        // Must come first, since the bar below is inserted at index 1, just under the cutout.
        addTopBarCutout();
        float scale = getResources().getDisplayMetrics().density;

        LinearLayout topBarView = new LinearLayout(this);
        topBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * scale));
        topBarView.setLayoutParams(topBarParams);

        LinearLayout barViewLayout = new LinearLayout(this);
        barViewLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams barViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        barViewLayout.setLayoutParams(barViewParams);
        topBarView.addView(barViewLayout);

        // left button
        Button leftBarButton = new Button(this);
        leftBarButton.setSoundEffectsEnabled(false);
        // Removing the transformation method stops the button from upper-casing the text, so the
        // icon-font glyph string is drawn unchanged.
        leftBarButton.setTransformationMethod(null);
        leftBarButton.setTypeface(HWMFontManager.getTypeface(this, "fonts/fontawesome-webfont.ttf"));
        leftBarButton.setTextColor(Color.WHITE);
        leftBarButton.setTextSize(17);
        leftBarButton.setBackgroundColor(Color.TRANSPARENT);
        leftBarButton.setText(R.string.fa_chevron_left);
        leftBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play sound
                HWMSoundManager.playSound(HWMChatActivity.this, HWMSoundType.kSoundTypeMenuSelection);

                // Close Activity
                HWMChatActivity.this.finish();
            }
        });
        // Weights of 0.15, 0.7 and 0.15 with zero widths keep the title centred, because the empty
        // spacer balances the button.
        LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.15f);
        leftBarButton.setLayoutParams(leftButtonParams);
        barViewLayout.addView(leftBarButton);

        // title
        HWMUser opponentUser = match.getOpponentUser();

        TextView titleLabel = new TextView(this);
        // A dash stands in when the match has no opponent user.
        titleLabel.setText(opponentUser != null ? opponentUser.getFirstName() : "-");
        titleLabel.setTextSize(20);
        titleLabel.setGravity(Gravity.CENTER);
        titleLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
        titleLabel.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf"));
        LinearLayout.LayoutParams titleLabelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.7f);
        titleLabel.setLayoutParams(titleLabelParams);
        barViewLayout.addView(titleLabel);

        // right spacer
        LinearLayout rightSpacer = new LinearLayout(this);
        LinearLayout.LayoutParams rightSpacerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.15f);
        rightSpacer.setLayoutParams(rightSpacerParams);
        barViewLayout.addView(rightSpacer);

        mainLayout.addView(topBarView, 1);
    }

    private void initAdapter() {
        MessageHolders holdersConfig = new MessageHolders();
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null) {
            messagesAdapter = new MessagesListAdapter<HWMChatMessage>(currentUser.getUserObjectId(), holdersConfig, imageLoader);
            messagesList.setAdapter(messagesAdapter);
        }
    }

    /**
     * latestMessage is compared with the current user's id, and any other value, including an
     * already empty string, takes the branch below. Matches flagged for testing only are changed
     * in memory but never saved.
     */
    private void updateChatStatus() {
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (match != null && currentUser != null) {
            if (!match.getLatestMessage().equals(currentUser.getUserObjectId())) {
                // Chat should be marked as read
                match.setLatestMessage("");

                if(!match.getTestingPurposeOnly()) {
                    match.saveMatchInBackground();
                }
            }
        }
    }

    private void loadMatchMessages() {
        // Only the first load shows the loader; refreshes and notification reloads rely on the
        // swipe indicator or on nothing at all.
        if (!hasLoadMessagesFirstTime && loader == null) {
            // The loader is only shown on the first load
            loader = new HWMLoader(this);
            loader.show(R.string.kLoaderChatLoadMessages);
        }

        ParseQuery<HWMMessage> query = ParseQuery.getQuery(HWMMessage.class);
        // Fetches this match's messages, oldest first, with the sender included so getSender has
        // its data without further fetches.
        query.whereEqualTo("match", match);
        query.include("sender");
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<HWMMessage>() {
            @Override
            public void done(List<HWMMessage> objects, ParseException e) {
                // The query can finish after the activity is gone, and returning here keeps the
                // callback from touching views that no longer exist.
                if (isDestroyed()) {
                    return;
                }

                hasLoadMessagesFirstTime = true;

                // On an error or an empty result, the messages already shown stay as they are.
                if (e == null) {
                    if (objects.size() > 0) {
                        showMessages(objects);
                    }
                }

                // These steps run whatever the outcome, so the loader and the refresh spinner
                // always stop.
                comesFromNotification = false;
                loader.dismiss();
                swipeContainer.setRefreshing(false);
            }
        });
    }

    /**
     * Replaces the whole list instead of merging. The query returns messages oldest first, [A, B,
     * C], and addToEnd with reverse true adds them as [C, B, A], matching the newest-first order
     * that addToStart uses in onSubmit.
     */
    private void showMessages(List<HWMMessage> messages) {
        chatMessages.clear();
        for (int i = 0; i < messages.size(); i++) {
            HWMMessage message = messages.get(i);
            HWMUser sender = message.getSender();

            HWMChatUser senderChatUser = new HWMChatUser(sender, true);

            // The Parse object id and createdAt replace the client-side id and date that onSubmit
            // used for locally shown messages.
            HWMChatMessage chatMessage = new HWMChatMessage(
                    message.getObjectId(),
                    senderChatUser,
                    message.getText(),
                    message.getCreatedAt());

            chatMessages.add(chatMessage);
        }

        messagesAdapter.clear();
        messagesAdapter.addToEnd(chatMessages, true);
    }

    /**
     * Shows the cached picture bytes, or the default icon, and then checks the profile picture on
     * Parse. When there is no cache entry at all, only the default icon is set and no check is
     * made.
     */
    private void setImage(HWMUser friend, ImageView imageView) {
        if (friend != null) {
            try {
                Map<String, Object> playerImageDict = HWMLocalCache.getInstance().retrieveImage(friend.getUserObjectId());
                if (playerImageDict == null) {
                    // Default image
                    imageView.setImageResource(R.drawable.icuser);
                } else {
                    byte[] imageBytes = null;
                    if (playerImageDict.containsKey("image")) {
                        imageBytes = (byte[]) playerImageDict.get("image");
                    }

                    String parseFileId = null;
                    if (playerImageDict.containsKey("parseFileId")) {
                        parseFileId = (String) playerImageDict.get("parseFileId");
                    }

                    if (imageBytes != null) {
                        Bitmap bitmap = HWMUtility.convertBytesToBitmap(imageBytes);
                        setImage(bitmap, imageView);
                    } else {
                        imageView.setImageResource(R.drawable.icuser);
                    }

                    // Check if the cached image differs from the one on Parse
                    ParseFile file = friend.getProfilePicture();
                    if (file != null) {
                        String fullName = file.getName();

                        // The file id is the part before the first underscore
                        String fileComponents[] = fullName.split("_");
                        String currentParseFileId = "";
                        if (fileComponents.length > 0) {
                            currentParseFileId = fileComponents[0];
                        }

                        // A missing cached id also counts as a change, so a download starts.
                        if (parseFileId == null || !parseFileId.equals(currentParseFileId)) {
                            // Image updated
                            file.getDataInBackground(new GetDataCallback() {
                                @Override
                                public void done(byte[] data, ParseException e) {
                                    if (e == null) {
                                        // Convert bytes into image
                                        Bitmap bitmap = HWMUtility.convertBytesToBitmap(data);
                                        if (bitmap != null) {
                                            setImage(bitmap, imageView);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Basic error handling
                Log.d("FightList", e.toString());
            }
        }
    }

    public void setImage(Bitmap image, ImageView imageView) {
        // A null bitmap is ignored, which keeps the current image, such as the default icon.
        if (image != null) {
            imageView.setImageBitmap(image);
        }
    }

    //MARK: - Broadcast notification methods -

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "PARSE_PUSH_NOTIFICATIONS_BROADCAST":
                    String matchId = intent.getStringExtra("matchId");
                    String notificationType = intent.getStringExtra("notificationType");

                    if (matchId != null && notificationType != null) {
                        if (notificationType.equals("4")) {
                            if (matchId.equals(match.getMatchObjectId())) {
                                // The notification refers to the current chat
                                comesFromNotification = true;
                                loadMatchMessages();
                            }
                        }
                    }

                    break;
            }
        }
    };
}
