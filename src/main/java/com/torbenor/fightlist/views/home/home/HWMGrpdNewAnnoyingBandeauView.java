/*
 * Builds a fixed-height banner from a JSONObject of texts, with a warning icon, an HTML-formatted
 * message, a close glyph, and a full-width manage button below them. The constructor reads the
 * pixel scale first, and initView then lays out every child in code using that scale. A text key
 * that is missing, or that fails to read, leaves the matching view without text. Clicks on the
 * close glyph and on the button go through the public listener field, which callers assign after
 * construction; until it is set, both clicks do nothing.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

import org.json.JSONObject;

/**
 * Annoying banner view for GRPD settings
 */
public class HWMGrpdNewAnnoyingBandeauView extends LinearLayout {

    /**
     * Pixel size of one dp, taken from HWMConstants.getDp. Every fixed size below is a dp count
     * times this value, e.g. 120 * 2.0 = 240 px.
     */
    private float dp;

    /**
     * Receives the close and manage clicks. The constructor does not set it, so callers must
     * assign it after creating the view for either control to react.
     */
    public HWMIGrpdNewAnnoyingBandeauView iGrpdNewAnnoyingBandeauView;

    public interface HWMIGrpdNewAnnoyingBandeauView {
        /**
         * Close the annoying banner view
         */
        void closeView();

        /**
         * Show privacy settings popup
         */
        void showPrivacySettings();
    }

    public HWMGrpdNewAnnoyingBandeauView(Context context, JSONObject texts) {
        super(context);

        // dp must be read before initView, which multiplies it into every fixed height and width.
        // In the reverse order dp would still be 0 and all those sizes would come out as 0 px.
        dp = HWMConstants.getDp(context);

        initView(texts);
    }

    private void initView(JSONObject texts) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMTransparentBlack));
        // The banner height is fixed at 120 dp. At density 2.0 that is 240 px; the 40 dp manage
        // button takes 80 px and the row above gets the remaining 160 px.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (120 * dp)));

        LinearLayout innerHoriLayout = new LinearLayout(getContext());
        // Height 0 with weight 1 lets this row fill whatever height the vertical layout has left
        // after the manage button.
        addView(innerHoriLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1));

        LinearLayout warningIconContainer = new LinearLayout(getContext());
        warningIconContainer.setGravity(Gravity.CENTER);
        innerHoriLayout.addView(warningIconContainer, new LinearLayout.LayoutParams(
                (int) (80 * dp), LinearLayout.LayoutParams.MATCH_PARENT));

        ImageView warningIcon = new ImageView(getContext());
        warningIcon.setAdjustViewBounds(true);
        warningIcon.setImageResource(R.drawable.icgrpdwarning);
        warningIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        warningIconContainer.addView(warningIcon, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView label = new TextView(getContext());
        label.setLines(2);
        label.setTextSize(14);
        label.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // has() guards the read, so a missing key just leaves the label empty. The catch logs any
        // failure while reading or converting the value, and the label also stays empty in that
        // case.
        if (texts.has("banner")) {
            try {
                label.setText(HWMUtility.getTextFromHtml(texts.getString("banner")));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'banner' not found in texts");
            }
        }
        // Width 0 with weight 1 makes the label take all row width left between the 80 dp icon
        // column and the 30 dp close glyph.
        innerHoriLayout.addView(label, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1,
                10, 10, 10, 10));

        TextView closeLabel = new TextView(getContext());
        closeLabel.setSoundEffectsEnabled(false);
        // The glyph text comes from a string resource and is drawn with the typeface set just
        // below, so its look depends on that font.
        closeLabel.setText(R.string.fa_times);
        closeLabel.setTextSize(20);
        closeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        closeLabel.setTypeface(HWMFontManager.getTypeface(getContext(),
                "fonts/fontawesome-webfont.ttf"));
        closeLabel.setGravity(Gravity.CENTER);
        closeLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while no listener is assigned.
                if (iGrpdNewAnnoyingBandeauView != null) {
                    iGrpdNewAnnoyingBandeauView.closeView();
                }
            }});
        innerHoriLayout.addView(closeLabel, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                (int) (30 * dp), LinearLayout.LayoutParams.MATCH_PARENT,
                10, 10, 10, 10));

        Button manageButton = new Button(getContext());
        if (texts.has("manage_caps")) {
            try {
                manageButton.setText(texts.getString("manage_caps"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'manage_caps' not found in texts");
            }
        }
        manageButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        manageButton.setTextSize(16);
        manageButton.setBackgroundColor(Color.parseColor("#71DEED"));
        manageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iGrpdNewAnnoyingBandeauView != null) {
                    iGrpdNewAnnoyingBandeauView.showPrivacySettings();
                }
            }});
        // Added to the outer vertical layout after the row, so the button spans the full banner
        // width along its bottom edge.
        addView(manageButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (40 * dp)));
    }
}
