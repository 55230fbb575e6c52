/*
 * A rounded card showing a title, the current user's avatar, their user ID and a copy button.
 * Tapping the card logs an analytics event and opens the system share chooser with the user ID as
 * plain text. The copy button logs its own event, puts the same ID on the clipboard and shows a
 * toast. The ID is read from HWMUserManager once when the view is built, for display, and again on
 * each tap.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMPlayerImage;
import com.torbenor.fightlist.views.common.HWMReliefButton;

public class HWMShareUserLinkView extends LinearLayout {
    private float dp;
    private Context context ;

    public HWMShareUserLinkView(Context context) {
        super(context);
        this.context = context ;
        initView();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HWMUserManager.getInstance().addGameAnalyticsEvent("DidTapShareFriendIdButton:android");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, HWMUserManager.getInstance().getUserID());
                // createChooser shows the app picker on every share instead of going straight to a
                // default app.
                Intent shareIntent = Intent.createChooser(sendIntent, "User friend link");
                // No FLAG_ACTIVITY_NEW_TASK is set, so the context given to the constructor needs
                // to be an Activity.
                context.startActivity(shareIntent);
            }
        });
    }

    private void initView(){
        this.dp = this.getResources().getDisplayMetrics().density ;

        // The outer card uses the darker color and the inner panel the lighter one; the inner
        // panel's margin of 5 leaves a band of the darker color showing.
        HWMUtility.setRoundedBackground(context, this, R.color.HWMGameSuperRareAnswerColorDark, 20f);

        LinearLayout mainContainer = new LinearLayout(context);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        HWMUtility.setRoundedBackground(context, mainContainer, R.color.HWMGameSuperRareAnswerColor, 20f);
        this.addView(mainContainer, HWMUtility.getLinearLayoutParamsWithMargins(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 5));

        HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(context);
        titleTextView.setMaxLines(1);
        // Text starts at 16 and may shrink to 12 to fit on its one line.
        titleTextView.setMinTextSize(12f);
        titleTextView.setSingleLine();
        titleTextView.setTextSize(16f);
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setText(R.string.kShareFightListId);
        titleTextView.setLayoutParams(HWMUtility.getLinearLayoutParamsWithMargins(context, LayoutParams.MATCH_PARENT, (int)(dp * 20), 10, 5, 10,0));
        mainContainer.addView(titleTextView);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Zero height with weight 1 lets this row take all the height left below the 20 dp title.
        mainLayout.setLayoutParams(HWMUtility.getLinearLayoutParamsWithMargins(context, LayoutParams.MATCH_PARENT, 0, 1f, 0,0,0,0));
        mainContainer.addView(mainLayout);



        HWMPlayerImage playerImage = new HWMPlayerImage(getContext(), HWMUser.getParseCurrentUser(), (int)(dp * 30), R.color.white,R.color.HWMMainColor, false, false);
        mainLayout.addView(playerImage, HWMUtility.getLinearLayoutParamsWithMargins(context, (int)(dp * 30), LayoutParams.MATCH_PARENT, 8, 0, 5, 3));


        HWMAutoResizeTextView userIdTextView = new HWMAutoResizeTextView(context);
        userIdTextView.setMaxLines(1);
        userIdTextView.setMinTextSize(10f);
        userIdTextView.setSingleLine();
        userIdTextView.setTextSize(14f);
        userIdTextView.setText(HWMUserManager.getInstance().getUserID());
        userIdTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        userIdTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        userIdTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Regular.otf"));
        // Zero width with weight 1 lets the ID text take the width left between the 30 dp avatar
        // and the 60 dp copy button.
        mainLayout.addView(userIdTextView, HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LayoutParams.MATCH_PARENT, 1f,5,0, 8,0));

        HWMReliefButton copyButton = new HWMReliefButton(context);
        copyButton.setTitle(R.string.kCopyLink, R.color.HWMMainColor, 15);
        copyButton.setMainColor(R.color.white);
        copyButton.setReliefColor(R.color.HWMWhiteDark);
        copyButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                HWMUserManager.getInstance().addGameAnalyticsEvent("DidTapCopyFriendId:android");
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // "user-id" is the clip's label; the copied text is the same ID shown in the card.
                ClipData clip = ClipData.newPlainText("user-id", HWMUserManager.getInstance().getUserID());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getString(R.string.kLinkCopied), Toast.LENGTH_LONG).show() ;
            }
        });
        mainLayout.addView(copyButton, HWMUtility.getLinearLayoutParamsWithMargins(context, (int)(dp * 60), LayoutParams.MATCH_PARENT, 5,4,5,5));
    }
}
