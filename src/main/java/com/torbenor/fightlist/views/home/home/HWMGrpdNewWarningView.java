/*
 * Builds a full-screen warning panel: a centred warning icon, a two-line title, a message that
 * scrolls, a grey divider and two buttons. The warning type given to the constructor picks the
 * texts. Type 1 uses "sure" and "warning", and any other type uses "turned_off" and "warning2". It
 * is stored before initView runs because both initView and the second button's listener read it.
 * "Go back" sends type 2 to the HWMIGrpdNewWarningView callback. "Understand" sends type 5, but
 * only for warning type 1; otherwise its tap does nothing.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.utility.HWMUtility;

import org.json.JSONObject;

public class HWMGrpdNewWarningView extends LinearLayout {
    /**
     * Pixels per dp, set in initView before any size is computed.
     */
    private float dp;
    /**
     * 1 selects the "sure"/"warning" texts and enables the understand action. Any other value
     * selects the "turned_off"/"warning2" texts.
     */
    private int warningType;
    public HWMIGrpdNewWarningView iGrpdNewWarningView;

    public HWMGrpdNewWarningView(Context context, JSONObject textsJson, int type,HWMIGrpdNewWarningView iGrpdNewWarningView) {
        super(context);
        // Stored before initView, because the text choice and the understand listener both depend
        // on it.
        warningType = type;
        this.iGrpdNewWarningView = iGrpdNewWarningView;
        initView(textsJson);
    }

    private void initView(final JSONObject textsJson){
        DisplayMetrics dm = getResources().getDisplayMetrics();

        setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));

        dp = dm.density;

        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        setLayoutParams(lyParams);


        LinearLayout imageContainer = new LinearLayout(getContext());
        imageContainer.setGravity(Gravity.CENTER);
        // A 100 dp band holds the 80 dp icon, centred, which leaves 10 dp free above and below it.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(100 * dp)
        );
        addView(imageContainer, containerParams);


        ImageView warningImage = new ImageView(getContext());
        int imageSize = (int)(80 * dp);
        warningImage.setImageResource(R.drawable.icgrpdwarning);
        // FIT_CENTER scales the drawable to fit inside the 80 by 80 dp box and keeps its aspect
        // ratio.
        warningImage.setScaleType(ImageView.ScaleType.FIT_CENTER);


        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageContainer.addView(warningImage, imageParams);


        TextView titleView = new TextView(getContext());
        titleView.setTextSize(24);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        titleView.setGravity(Gravity.CENTER);
        titleView.setLines(2);

        // If the type is 1 but "sure" is absent, the condition is false and the else branch shows
        // "turned_off" instead of leaving the title blank.
        if (warningType == 1 && textsJson.has("sure")) {
            try {
                titleView.setText(textsJson.getString("sure"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'sure' not found in texts");
            }
        } else {
            if (textsJson.has("turned_off")) {
                try {
                    titleView.setText(textsJson.getString("turned_off"));
                } catch (Exception e) {
                    Log.d("GRPD", "Key 'turned_off' not found in texts");
                }
            }
        }

        // The title band is 60 dp tall with no top margin, so it sits directly under the icon
        // band.
        LinearLayout.LayoutParams titleParams = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(60 * dp),
                10,
                0,
                10,
                10
        );
        addView(titleView, titleParams);


        TextView messageView = new TextView(getContext());
        messageView.setTextSize(14);
        messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        messageView.setGravity(Gravity.START);

        messageView.setMaxLines(100);
        messageView.setVerticalScrollBarEnabled(true);
        messageView.setMovementMethod(new ScrollingMovementMethod());

        // The same fallback applies here: type 1 without a "warning" key shows the "warning2" text
        // if it is present.
        if (warningType == 1 && textsJson.has("warning")) {
            try {
                messageView.setText(HWMUtility.getTextFromHtml(textsJson.getString("warning")));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'warning' not found in texts");
            }
        } else {
            if (textsJson.has("warning2")) {
                try {
                    messageView.setText(HWMUtility.getTextFromHtml(textsJson.getString("warning2")));
                } catch (Exception e) {
                    Log.d("GRPD", "Key 'warning2' not found in texts");
                }
            }
        }


        // Zero height with weight 1f gives the message all the height left after the icon band,
        // the title, the divider and the two 50 dp buttons. The scrolling movement method then
        // scrolls any overflow inside the message.
        addView(messageView, HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f,
                10,
                10,
                10,
                10
        ));

        // addSeparator adds the divider directly to this panel, between the message and the
        // buttons.
        addSeparator();

        Button goBackButton = new Button(getContext());
        if (textsJson.has("go_back")) {
            try {
                goBackButton.setText(textsJson.getString("go_back"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'go_back' not found in texts");
            }
        }
        goBackButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        goBackButton.setTextSize(18);
        // The rounded blue fill marks "go back" as the primary button. The second button gets only
        // blue text on a transparent background.
        HWMUtility.setRoundedBackground(getContext(), goBackButton, R.color.HWMGrpdBlueColor, 10);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iGrpdNewWarningView!=null){
                    // Type 2 is sent for every warning type whenever a callback is set.
                    iGrpdNewWarningView.showGrpdPopup(2,HWMGrpdNewWarningView.this,null);
                }
            }
        });
        LinearLayout.LayoutParams backBtnParams = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(50 * dp),
                10,
                10,
                10,
                5
        );
        addView(goBackButton, backBtnParams);

        Button understandButton = new Button(getContext());
        if (textsJson.has("understand")) {
            try {
                understandButton.setText(textsJson.getString("understand"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'understand' not found in texts");
            }
        }
        understandButton.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGrpdBlueColor));
        understandButton.setTextSize(18);
        understandButton.setBackgroundColor(Color.TRANSPARENT);
        understandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold. For any warning type other than 1, this button shows
                // a label but its tap does nothing.
                if(iGrpdNewWarningView!=null && warningType == 1){
                    iGrpdNewWarningView.showGrpdPopup(5,HWMGrpdNewWarningView.this,null);
                }
            }
        });
        // The 5 above this button pairs with the 5 below the go-back button, spacing the two
        // buttons evenly.
        LinearLayout.LayoutParams understandBtnParams = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(50 * dp),
                10,
                5,
                10,
                5
        );
        addView(understandButton, understandBtnParams);
    }

    /**
     * Adds a 1 dp light-grey line to this panel, with 10 on each side. (int)(1*dp) gives 0 px
     * below density 1.0.
     */
    private void addSeparator() {
        View separator = new View(getContext());
        separator.setBackgroundColor(Color.parseColor("#D3D3D3"));
        LinearLayout.LayoutParams separatorParams = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (1*dp),
                10,
                0,
                10,
                0
        );
        addView(separator, separatorParams);
    }

    /**
     * Host contract. This panel calls only showGrpdPopup, with type 2 or 5.
     */
    public interface HWMIGrpdNewWarningView {
        void showGrpdPopup(int type,ViewGroup viewGroup,final ViewGroup viewToShow);
        void giveUserAccess(ViewGroup viewGroup,boolean confirmedNo,boolean isCustom);
        void closeView(ViewGroup viewToShow);
    }
}
