/*
 * Builds a 50 dp dark top bar with a back chevron, a centred title and a chat icon button,
 * splitting the width 0.15, 0.7 and 0.15. The back button plays the menu sound, runs the optional
 * before-finish hook and finishes the parent activity. The chat button plays the same sound and
 * calls the action set with setAction. setHasNewMessage recolours the chat icon to flag unread
 * messages.
 */
package com.torbenor.fightlist.views.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMSoundManager;

public class HWMChatTopBar extends LinearLayout {

    /**
     * Reuses the basic top bar's callback type; while null, the back button finishes without a
     * hook.
     */
    private HWMBasicTopBar.HWMIBasicTopBar iBasicTopBar;
    private HWMIAction iAction;
    private Context context;
    private Activity parentActivity;
    private TextView topBarTitle;
    /**
     * Public, so code outside this class can reach the button directly; setHasNewMessage changes
     * its colour.
     */
    public Button chatButton;

    /**
     * Context and activity are stored before initView, because its click handlers use both fields.
     */
    public HWMChatTopBar(Context context, final Activity parentActivity, String title) {
        super(context);
        this.context = context;
        this.parentActivity = parentActivity;
        initView(title);
    }

    public void setActionBeforeFinish(HWMBasicTopBar.HWMIBasicTopBar iBasicTopBar) {
        this.iBasicTopBar = iBasicTopBar;
    }

    private void initView(String title) {
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout topBarLayout = new LinearLayout(context);
        topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        topBarLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMMainDarkColor));
        LinearLayout.LayoutParams topBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(50 * dp));
        addView(topBarLayout, topBarLayoutParams);
        // Unlike in the basic bar, the back button here is always present, so the title stays
        // centred without a spacer.
        final Button leftButton = new Button(context);
        leftButton.setSoundEffectsEnabled(false);
        // A null transformation keeps the glyph text from being upper-cased.
        leftButton.setTransformationMethod(null);
        leftButton.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
        leftButton.setTextColor(Color.WHITE);
        leftButton.setTextSize(18);
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setText(R.string.fa_chevron_left);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled before finishing, so a second tap cannot run the hook or finish twice.
                leftButton.setEnabled(false);
                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                if(iBasicTopBar != null)
                    iBasicTopBar.onBeforeFinish();
                parentActivity.finish();
            }
        });
        LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f);
        topBarLayout.addView(leftButton, leftButtonParams);
        topBarTitle = new TextView(context);
        topBarTitle.setText(title);
        topBarTitle.setTextSize(20);
        topBarTitle.setGravity(Gravity.CENTER);
        topBarTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
        topBarTitle.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.7f);
        topBarLayout.addView(topBarTitle, textViewParams);
        // This wrapper takes the right-hand 0.15 share. The chat button inside it is the only
        // weighted child, so it fills the wrapper.
        LinearLayout chatButtonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams chatButtonLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f);
        topBarLayout.addView(chatButtonLayout, chatButtonLayoutParams);
        chatButton = new Button(context);
        chatButton.setSoundEffectsEnabled(false);
        chatButton.setTransformationMethod(null);
        chatButton.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
        chatButton.setTextColor(Color.WHITE);
        chatButton.setTextSize(20);
        chatButton.setBackgroundColor(Color.TRANSPARENT);
        chatButton.setText(R.string.fa_comment);
        chatButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button disables itself on its first tap, and nothing in this class enables
                // it again.
                chatButton.setEnabled(false);
                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                if(iAction != null) {
                    iAction.onClick();
                }
            }
        });
        LayoutParams chatButtonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f);
        chatButtonLayout.addView(chatButton, chatButtonParams);
    }

    public void setAction(HWMIAction action) {
        this.iAction = action;
    }

    public void setTitle(String title) {
        topBarTitle.setText(title);
    }

    /**
     * Unboxes its argument, so passing null throws a NullPointerException. True tints the icon
     * with the highlight colour; false restores white.
     */
    public void setHasNewMessage(Boolean hasNewMessage) {
        if(hasNewMessage)
            chatButton.setTextColor(ContextCompat.getColor(context, R.color.HWMRandomColor));
        else
            chatButton.setTextColor(Color.WHITE);
    }
}
