/*
 * Builds a full-screen partner panel with a two-line title from "partners", a scrolling body and a
 * back button held below the scroll area. The body joins the "intro_partners", "advertising" and
 * "analytics" texts with fixed HTML lists of named privacy-policy links. The constructor runs
 * initView once, which sets dp before computing any size. The back button sends type 1 to the
 * HWMIGrpdNewView4 callback when one is set. getSection builds the same icon-and-text row used
 * elsewhere, and addSeparator adds grey dividers to the scroll container.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.utility.HWMUtility;

import org.json.JSONObject;

public class HWMGrpdNewView4 extends LinearLayout {
    /**
     * Pixels per dp, read from the display metrics in initView and used by every fixed size. For
     * example, 50 dp at density 2.0 is 100 px.
     */
    private float dp;
    /**
     * Host callback, which may be null. The back button checks it on every tap.
     */
    public HWMIGrpdNewView4 iGrpdNewView4;

    public HWMGrpdNewView4(Context context, JSONObject textsJson, HWMIGrpdNewView4 iGrpdNewView4) {
        super(context);
        this.iGrpdNewView4 = iGrpdNewView4;
        // The callback field is assigned before initView, so the listener created there sees it.
        initView(textsJson);
    }

    private void initView(final JSONObject textsJson){
        DisplayMetrics dm = getResources().getDisplayMetrics();

        setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));

        // Set before the first size calculation, because the title height (int)(60*dp) needs it.
        dp = dm.density;

        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        setLayoutParams(lyParams);

        TextView textview= new TextView(getContext());
        textview.setTextSize(24);
        textview.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // Two fixed lines keep the title band the same height whether the text wraps or not.
        textview.setLines(2);

        // A missing "partners" key leaves the title empty. The log text in the catch does not name
        // the key read here.
        if (textsJson.has("partners")) {
            try {
                textview.setText(HWMUtility.getTextFromHtml(textsJson.getString("partners")));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'title2' not found in texts");
            }
        }
        LinearLayout.LayoutParams txtParams = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(60*dp),
                10,
                10,
                10,
                10
        );
        addView(textview,txtParams);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        // Zero height with weight 1 makes the scroll view fill the space between the title and the
        // back button.
        addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout scrollContainer = new LinearLayout(getContext());
        scrollContainer.setOrientation(LinearLayout.VERTICAL);
        // The ScrollView's single child holds the body text and the separator.
        scrollView.addView(scrollContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        TextView textview2= new TextView(getContext());
        textview2.setTextSize(14);
        // Caps the body at 100 lines. The scrolling movement method lets the text scroll inside
        // its own box when it is taller than the box.
        textview2.setMaxLines(100);
        textview2.setVerticalScrollBarEnabled(true);
        textview2.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        textview2.setGravity(Gravity.START);
        textview2.setMovementMethod(new ScrollingMovementMethod());
        // The mask is set before setText at the end of this block, so the visible URLs in the body
        // become tappable when the text is set.
        textview2.setAutoLinkMask(Linkify.ALL);
        // Only "intro_partners" is checked with has(). org.json's getString throws when
        // "advertising" or "analytics" is absent; the catch then skips setText and leaves the
        // whole body empty.
        if (textsJson.has("intro_partners")) {
            try {
                String advertising = textsJson.getString("advertising");
                String analytics = textsJson.getString("analytics");

                // The pieces are joined in this order: the intro, a blank line, the advertising
                // heading, one line per advertising partner with its link, three breaks, the
                // analytics heading and two analytics lines. <br> tags mark the line breaks that
                // the HTML conversion keeps.
                String fullText = textsJson.getString("intro_partners") +
                        "<br><br>" +
                        advertising +
                        "<br><br>" +
                        "AdColony <a href=\"https://www.adcolony.com/privacy-policy/\"/> https://www.adcolony.com/privacy-policy/</a>" + "<br>" +
                        "Adjust <a href=\"https://www.adjust.com/terms/privacy-policy/\"> https://www.adjust.com/terms/privacy-policy/</a>" + "<br>" +
                        "AppLovin <a href=\"https://www.applovin.com/privacy/\"> https://www.applovin.com/privacy/</a>" + "<br>" +
                        "BidMachine <a href=\"https://bidmachine.io/privacy-policy/\"> https://bidmachine.io/privacy-policy/</a>" + "<br>" +
                        "TikTok <a href=\"https://www.tiktok.com/legal/page/eea/privacy-policy/\"> https://www.tiktok.com/legal/page/eea/privacy-policy/</a>" + "<br>" +
                        "Chartboost <a href=\"https://www.tiktok.com/legal/page/eea/privacy-policy/\"> https://www.tiktok.com/legal/page/eea/privacy-policy/</a>" + "<br>" +
                        "Facebook <a href=\"https://www.facebook.com/privacy/policy/?entry_point=data_policy_redirect&entry=0&refsrc=deprecated&_rdr\"> https://www.facebook.com/privacy/policy/?entry_point=data_policy_redirect&entry=0&refsrc=deprecated&_rdr</a>" + "<br>" +
                        "Fyber <a href=\"https://www.digitalturbine.com/fyber-services-privacy-statement/\"> https://www.digitalturbine.com/fyber-services-privacy-statement/</a>" + "<br>" +
                        "Google <a href=\"https://policies.google.com/privacy\"> https://policies.google.com/privacy</a>" + "<br>" +
                        "InMobi <a href=\"https://www.inmobi.com/privacy-policy/\"> https://www.inmobi.com/privacy-policy/</a>" + "<br>" +
                        "IronSource <a href=\"https://developers.ironsrc.com/ironsource-mobile/air/ironsource-mobile-privacy-policy/\"> https://developers.ironsrc.com/ironsource-mobile/air/ironsource-mobile-privacy-policy/</a>" + "<br>" +
                        "Line <a href=\"https://line.me/en/terms/policy/\"> https://line.me/en/terms/policy/</a>" + "<br>" +
                        "MIntegral <a href=\"https://www.mintegral.com/en/privacy\"> https://www.mintegral.com/en/privacy</a>" + "<br>" +
                        "Ogury <a href=\"https://ogury.com/privacy-policy/\"> https://ogury.com/privacy-policy/</a>" + "<br>" +
                        "UnityAds <a href=\"https://unity.com/legal/privacy-policy\"> https://unity.com/legal/privacy-policy</a>" + "<br>" +
                        "Vungle <a href=\"https://vungle.com/privacy/\"> https://vungle.com/privacy/</a>" + "<br>" +
                        "Voodoo <a href=\"https://www.voodoo.io/privacy/\"> https://www.voodoo.io/privacy/</a>" +
                        "<br><br><br>" +
                        analytics +
                        "<br><br>" +
                        "Firebase Analytics <a href=\"https://firebase.google.com/support/privacy\"/> https://firebase.google.com/support/privacy</a>" + "<br>" +
                        "Firebase Crashlytics <a href=\"https://firebase.google.com/terms/crashlytics\"/> https://firebase.google.com/terms/crashlytics</a>" + "<br>";

                // The joined string is converted from HTML once, so the links and line breaks
                // above become spans and newlines.
                textview2.setText(HWMUtility.getTextFromHtml(fullText));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'intro2' not found in texts");
            }
        }


        // Uses the helper overload that takes a weight, passing 0 height, weight 1f and margins of
        // 10 on every side.
        scrollContainer.addView(textview2, HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f,
                10,
                10,
                10,
                10
        ));

        // A grey divider closes the scrolled content after the body.
        addSeparator(scrollContainer);

        Button backButton= new Button(getContext());
        // The label stays empty when "back" is missing. The log text in the catch names a
        // different key.
        if (textsJson.has("back")) {
            try {
                backButton.setText(textsJson.getString("back"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'awesome' not found in texts");
            }
        }
        backButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        backButton.setTextSize(18);
        // Gives the button a rounded blue fill through the shared helper, with 10 as the radius
        // argument.
        HWMUtility.setRoundedBackground(getContext(), backButton, R.color.HWMGrpdBlueColor, 10);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iGrpdNewView4 !=null){
                    // Type 1 is the only code this panel sends. This panel is the source, and no
                    // target view is given.
                    iGrpdNewView4.showGrpdPopup(1,HWMGrpdNewView4.this,null);
                }
            }
        });
        LinearLayout.LayoutParams backButtonParams = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(50*dp),
                10,
                10,
                10,
                5
        );
        // Added to the outer panel below the weighted scroll view, so it is never scrolled away.
        addView(backButton,backButtonParams);
    }

    /**
     * Returns a horizontal row with a fixed 50 dp icon cell, then a text view that takes the
     * remaining width through weight 1. The caller sets the row height. If textKey is absent, the
     * text stays blank but the icon still shows.
     */
    private LinearLayout getSection(JSONObject textsJson, String textKey, int iconResId){
        LinearLayout container = new LinearLayout(getContext());
        LinearLayout imageContainer = new LinearLayout(getContext());
        imageContainer.setGravity(Gravity.CENTER);
        // The 50 dp cell width does not depend on the text, so icons line up across rows.
        container.addView(imageContainer, new LinearLayout.LayoutParams((int)(50*dp), ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imgView = new ImageView(getContext());
        imgView.setImageResource(iconResId);
        // The icon fills its cell; with 8 dp margins each side it is 34 dp wide inside the 50 dp
        // cell.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.setMargins((int) (8 * dp), (int) (8 * dp), (int) (8 * dp), (int) (8 * dp));
        imgParams.gravity = Gravity.CENTER;
        imageContainer.addView(imgView, imgParams);


        TextView txt = new TextView(getContext());
        txt.setTextSize(14);
        txt.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // The 10 dp right padding keeps wrapped text clear of the row's edge.
        txt.setPadding(0, 0, (int)(10*dp), 0);
        if (textsJson.has(textKey)) {
            try {
                txt.setText(HWMUtility.getTextFromHtml(textsJson.getString(textKey)));
            } catch (Exception e) {
                Log.d("GRPD", "Key '"+textKey+"' not found in texts");
            }
        }
        // Zero width with weight 1 hands the text whatever width the icon cell leaves. For
        // example, 400 dp minus 50 dp gives 350 dp.
        container.addView(txt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        return container;
    }

    /**
     * Appends a 1 dp tall light-grey line to the given container, with 10 on each side and no
     * vertical margin. (int)(1*dp) truncates, so at density 1.5 the line is 1 px tall.
     */
    private void addSeparator(ViewGroup scrollContainer) {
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
        scrollContainer.addView(separator, separatorParams);
    }

    /**
     * Contract the host implements so that this panel can ask for the next popup by type code.
     */
    public interface HWMIGrpdNewView4 {
        void showGrpdPopup(int type,ViewGroup viewGroup,final ViewGroup viewToShow);
    }
}
