/*
 * Builds a full-screen, vertical data-consent panel entirely in code. It shows a title and intro
 * from the JSON texts, an ads switch row and an analytics switch row, access-data and delete-data
 * buttons when versionType is 2, a scrolling block of HTML links, and save and close buttons. The
 * constructor stores versionType and the delegate, then initView adds every child in display
 * order, with addSeparator drawing grey lines between sections. getSwitchContentLayout records
 * each row's Switch in adsConsentSwitch or analyticsConsentSwitch, and the save button reads both.
 * Button clicks go to the HWMIGrpdNewView2 delegate, and the view itself writes no consent
 * anywhere.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.utility.HWMUtility;

import org.json.JSONObject;

public class HWMGrpdNewView2 extends LinearLayout {

    /**
     * Callback contract for the panel's buttons; each method receives this panel as the view to
     * hide or close, so the implementer decides how it is removed.
     */
    public interface HWMIGrpdNewView2 {
        void showGrpdPopup(final int type, ViewGroup viewToHide, final ViewGroup viewToShow);
        void giveUserAccess(ViewGroup viewToHide, boolean adsSwitchState, boolean analyticsSwitchState);
        void closeView(ViewGroup view);
    }

    private Button closeButton;
    private Switch adsConsentSwitch;
    private Switch analyticsConsentSwitch;
    private Button saveChoicesButton;

    /**
     * Public and read only inside click listeners, so it may be replaced after construction; every
     * listener checks it for null and does nothing when it is unset.
     */
    public HWMGrpdNewView2.HWMIGrpdNewView2 iGrpdNewView2 = null;

    /**
     * Screen density captured in initView; every pixel size here is a dp value times this,
     * truncated by the int cast, e.g. density 1.5 gives a 70dp row of 105 px and a 1dp separator
     * of 1 px.
     */
    private float dp;
    /**
     * Read while building the view: 2 adds the data buttons and seeds the switches from saved
     * consent; any other value shows both switches on.
     */
    private int versionType;

    /**
     * versionType and the delegate must be assigned before initView, because initView reads
     * versionType immediately while building the rows.
     */
    public HWMGrpdNewView2(Context context, JSONObject texts, int versionType, HWMGrpdNewView2.HWMIGrpdNewView2 delegate) {
        super(context);
        this.versionType = versionType;
        this.iGrpdNewView2 = delegate;
        initView(texts);
    }

    /**
     * Adds children strictly in display order because LinearLayout stacks them as added;
     * reordering addView calls reorders the screen, and the ads row must come before the analytics
     * row so the switch fields are filled correctly.
     */
    private void initView(JSONObject texts) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));

        // Get the density of the device screen
        dp = metrics.density;

        setOrientation(LinearLayout.VERTICAL);
        // Set layout params for this view

        LinearLayout.LayoutParams rootLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Fills the parent in both directions so the white background covers whatever lies
        // beneath.
        setLayoutParams(rootLayoutParams);

        // Add the title here
        // Create a TextView to display the message
        TextView textView = new TextView(getContext());
        textView.setTextSize(24);
        textView.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Exactly two lines in a 60dp-tall box; a longer title is cut off rather than growing the
        // header.
        textView.setLines(2);
        String title = "";
        // Each text lookup follows this pattern: a missing key or any exception during getString
        // leaves the view with no text, and the failure is only logged.
        if (texts.has("data_sharing")){
            try {
                title = texts.getString("data_sharing");
                textView.setText(title);
            }catch (final Exception e) {
                Log.d("GRPD","Key 'data_sharing' not found in texts");
            }
        }


        // Add the title TextView to this view
        LayoutParams textLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int) (dp * 60), 10,10,10,10);


        addView(textView, textLayoutParams);

        TextView textView2 = new TextView(getContext());
        textView2.setTextSize(14);
        textView2.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
        textView2.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Unlike the title, this allows up to two lines but may shrink to one inside its fixed
        // 40dp height.
        textView2.setMaxLines(2);
        String subTitle = "";
        if (texts.has("intro3")){
            try {
                subTitle = texts.getString("intro3");
                textView2.setText(subTitle);
            }catch (final Exception e) {
                Log.d("GRPD","Key 'intro3' not found in texts");
            }
        }

        // Add the subtitle TextView to this view
        LayoutParams textLayoutParams2 = HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int) (dp * 40), 10,10,10,10);


        addView(textView2, textLayoutParams2);

        // First grey line; separators sit between every section below.
        addSeparator();

        // Create the two switch rows (ads and analytics consent)

        HWMUserManager userManager = HWMUserManager.getInstance();

        // Kept as an empty string when the key is missing, so the row is still built with blank
        // text instead of failing.
        String advertizingText = "";
        if (texts.has("advertising")){
            try {
                advertizingText = texts.getString("advertising");
            }catch (final Exception e) {
                Log.d("GRPD","Key 'advertising' not found in texts");
            }
        }
        // Default checked state: for versionType 1 this is true regardless of stored consent; for
        // versionType 2 it is whatever HWMUserManager reports, e.g. off if ads consent was never
        // accepted.
        LinearLayout switch1Content = getSwitchContentLayout(HWMUtility.getTextFromHtml(advertizingText),true, versionType != 2 || userManager.userHasAcceptedAdsConsent());
        // Create LayoutParams for the switch1Content
        addView(switch1Content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (dp * 70)));
        // Create a new separator
        addSeparator();

        String analyticsText = "";
        if (texts.has("analytics")){
            try {
                analyticsText = texts.getString("analytics");
            }catch (final Exception e) {
                Log.d("GRPD","Key 'analytics' not found in texts");
            }
        }
        // Second call to getSwitchContentLayout, so this row's Switch becomes
        // analyticsConsentSwitch.
        LinearLayout switch2Content = getSwitchContentLayout(HWMUtility.getTextFromHtml(analyticsText), true, versionType != 2 || userManager.userHasAcceptedAnalyticsConsent());
        // Create LayoutParams for the switch2Content
        addView(switch2Content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (dp * 70)));
        // Create a new separator
        addSeparator();


        // Only versionType 2 gets the access-data and delete-data buttons, each followed by its
        // own separator.
        if (versionType == 2) {

            // add access data button
            Button accessDataButton = new Button(getContext());
            String accessDataText = "";
            if (texts.has("access_data")){
                try {
                    accessDataText = texts.getString("access_data");
                    accessDataButton.setText(accessDataText);
                }catch (final Exception e) {
                    Log.d("GRPD","Key 'access_data' not found in texts");
                }
            }
            accessDataButton.setTextColor(ContextCompat.getColor(getContext(),R.color.HWMGrpdBlueColor));
            accessDataButton.setTextSize(18);
            accessDataButton.setBackgroundColor(Color.TRANSPARENT);
            accessDataButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iGrpdNewView2 != null){
                        // Popup type 7 asks the delegate to hide this panel; null means no
                        // specific view is passed to show.
                        iGrpdNewView2.showGrpdPopup(7, HWMGrpdNewView2.this, null);
                    }
                }
            });
            addView(accessDataButton, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int) (dp * 40), 10,2,10,3));

            addSeparator();

            // Add delete data button
            Button deleteDataButton = new Button(getContext());
            String deleteDataText = "";
            if (texts.has("delete_data")){
                try {
                    deleteDataText = texts.getString("delete_data");
                    deleteDataButton.setText(deleteDataText);
                }catch (final Exception e) {
                    Log.d("GRPD","Key 'delete_data' not found in texts");
                }
            }
            deleteDataButton.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
            deleteDataButton.setTextSize(18);
            deleteDataButton.setBackgroundColor(Color.TRANSPARENT);
            deleteDataButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iGrpdNewView2 != null){
                        // Same call as the access button but with popup type 8.
                        iGrpdNewView2.showGrpdPopup(8, HWMGrpdNewView2.this, null);
                    }
                }
            });
            addView(deleteDataButton, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int) (dp * 40), 10,2,10,3));

            addSeparator();
        }


        // PARTNER USAGES
        TextView partnersTextView = new TextView(getContext());
        partnersTextView.setTextSize(14);
        partnersTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
        partnersTextView.setGravity(Gravity.START);
        // Up to 100 lines inside a weighted box; together with the scrolling movement method this
        // lets long link text scroll within the box instead of pushing the buttons off screen.
        partnersTextView.setMaxLines(100);
        partnersTextView.setVerticalScrollBarEnabled(true);
        partnersTextView.setMovementMethod(new ScrollingMovementMethod());
        // Linkify.ALL also turns any plain URLs, emails or phone numbers in the rendered text into
        // tappable links.
        partnersTextView.setAutoLinkMask(Linkify.ALL);
        // With both keys present, the advertising and analytics texts act as section headings
        // above the fixed link markup; otherwise only the link markup is shown, without headings.
        if(texts.has("advertising") && texts.has("analytics")){
            try {
                // Reuses subTitle as scratch space for the combined HTML; the subtitle view
                // already holds its own text, so overwriting the variable does not change it.
                subTitle = texts.getString("advertising") + "<br><br>Voodoo <a href=\"https://www.voodoo.io/app-privacy-policy\">https://www.voodoo.io/app-privacy-policy</a><br>Crashlytics <a href=\\\"https://try.crashlytics.com/terms/privacy-policy.pdf" + "Mixpanel" + "\\\">https://try.crashlytics.com/terms/privacy-policy.pdf</a><br>Mixpanel <a href=\\\"https://mixpanel.com/legal/privacy-policy/" + "\\\">https://mixpanel.com/legal/privacy-policy/</a><br>Tenjin <a href=\\\"https://www.tenjin.io/privacy/" + "\\\">https://www.tenjin.io/privacy/</a><br>GameAnalytics <a href=\\\"https://gameanalytics.com/privacy" + "\\\">https://gameanalytics.com/privacy</a><br>SafeDK <a href=\\\"https://www.safedk.com/privacy" +

                        "\\\">https://www.safedk.com/privacy</a><br><br>AdColony <a href=\\\"https://www.adcolony.com/privacy-policy/" + "\\\">https://www.adcolony.com/privacy-policy/</a><br>AdMob <a href=\\\"https://policies.google.com/privacy" + "\\\">https://policies.google.com/privacy</a><br>AOL <a href=\\\"https://policies.oath.com/us/en/oath/privacy/index.html" + "\\\">https://policies.oath.com/us/en/oath/privacy/index.html</a><br>AppLovin <a href=\\\"https://applovin.com/privacy/" + "\\\">https://applovin.com/privacy/</a><br>AppOnboard <a href=\\\"https://www.apponboard.com/privacy-policy/" + "\\\">https://www.apponboard.com/privacy-policy/</a><br>Chartboost <a href=\\\"https://chartboost.zendesk.com/hc/en-us/articles/200780269-Privacy-Policy?mobile_site=true" + "\\\">https://chartboost.zendesk.com/hc/en-us/articles/200780269-Privacy-Policy?mobile_site=true</a><br>Facebook <a href=\\\"https://www.facebook.com/about/privacy" + "\\\">https://www.facebook.com/about/privacy</a><br>InMobi <a href=\\\"https://www.inmobi.com/privacy-policy/" + "\\\">https://www.inmobi.com/privacy-policy/</a><br>IQZone <a href=\\\"https://iqzone.com/about/privacy/" + "\\\">https://iqzone.com/about/privacy/</a><br>IronSource <a href=\\\"https://developers.ironsrc.com/ironsource-mobile/air/ironsource-mobile-privacy-policy/" + "\\\">https://developers.ironsrc.com/ironsource-mobile/air/ironsource-mobile-privacy-policy/</a><br>Mintegral <a href=\\\"https://www.mintegral.com/en/privacy" + "\\\">https://www.mintegral.com/en/privacy</a><br>Mopub <a href=\\\"https://www.mopub.com/legal/privacy/" + "\\\">https://www.mopub.com/legal/privacy/</a><br>Ogury <a href=\\\"https://www.ogury.com/privacy/" + "\\\">https://www.ogury.com/privacy/</a><br>Tapjoy <a href=\\\"https://www.tapjoy.com/legal/#privacy-policy" + "\\\">https://www.tapjoy.com/legal/#privacy-policy</a><br>UnityAds <a href=\\\"https://unity3d.com/fr/legal/privacy-policy" + "\\\">https://unity3d.com/fr/legal/privacy-policy</a><br>Vungle <a href=\\\"https://vungle.com/privacy/" +
                        "\\\">https://vungle.com/privacy/</a><br>"+
                        "<br><br>" +
                        texts.getString("analytics") + "<br><br>Firebase Analytics <a href=\"https://firebase.google.com/support/privacy" +
                        "\">https://firebase.google.com/support/privacy</a><br>Firebase Crashlytics <a href=\\\"https://firebase.google.com/terms/crashlytics" +
                        "\\\">https://firebase.google.com/terms/crashlytics</a>";

                // HWMUtility.getTextFromHtml converts the markup into a Spanned, so the br and
                // anchor tags become line breaks and link spans.
                partnersTextView.setText(HWMUtility.getTextFromHtml(subTitle));
            }catch (final Exception e) {
                Log.d("GRPD","Key 'privacy' not found in texts");
            }
        }else {
            try {
                partnersTextView.setText(HWMUtility.getTextFromHtml("Voodoo <a href=\"https://www.voodoo.io/app-privacy-policy\">https://www.voodoo.io/app-privacy-policy</a><br>Crashlytics <a href=\\\"https://try.crashlytics.com/terms/privacy-policy.pdf" +
                        "Mixpanel" +
                        "\\\">https://try.crashlytics.com/terms/privacy-policy.pdf</a><br>Mixpanel <a href=\\\"https://mixpanel.com/legal/privacy-policy/" +
                        "\\\">https://mixpanel.com/legal/privacy-policy/</a><br>Tenjin <a href=\\\"https://www.tenjin.io/privacy/" +
                        "\\\">https://www.tenjin.io/privacy/</a><br>GameAnalytics <a href=\\\"https://gameanalytics.com/privacy" +
                        "\\\">https://gameanalytics.com/privacy</a><br>SafeDK <a href=\\\"https://www.safedk.com/privacy" +
                        "\\\">https://www.safedk.com/privacy</a><br><br>AdColony <a href=\\\"https://www.adcolony.com/privacy-policy/" +
                        "\\\">https://www.adcolony.com/privacy-policy/</a><br>AdMob <a href=\\\"https://policies.google.com/privacy" +
                        "\\\">https://policies.google.com/privacy</a><br>AOL <a href=\\\"https://policies.oath.com/us/en/oath/privacy/index.html" +
                        "\\\">https://policies.oath.com/us/en/oath/privacy/index.html</a><br>" +
                        "AppLovin <a href=\\\"https://applovin.com/privacy/" +
                        "\\\">https://applovin.com/privacy/</a><br>" +
                        "AppOnboard <a href=\\\"https://www.apponboard.com/privacy-policy/" +
                        "\\\">https://www.apponboard.com/privacy-policy/</a><br>" +
                        "Chartboost <a href=\\\"https://chartboost.zendesk.com/hc/en-us/articles/200780269-Privacy-Policy?mobile_site=true" +
                        "\\\">https://chartboost.zendesk.com/hc/en-us/articles/200780269-Privacy-Policy?mobile_site=true</a><br>Facebook <a href=\\\"https://www.facebook.com/about/privacy" +
                        "\\\">https://www.facebook.com/about/privacy</a><br>InMobi <a href=\\\"https://www.inmobi.com/privacy-policy/" +
                        "\\\">https://www.inmobi.com/privacy-policy/</a><br>IQZone <a href=\\\"https://iqzone.com/about/privacy/" +
                        "\\\">https://iqzone.com/about/privacy/</a><br>IronSource <a href=\\\"https://developers.ironsrc.com/ironsource-mobile/air/ironsource-mobile-privacy-policy/" +
                        "\\\">https://developers.ironsrc.com/ironsource-mobile/air/ironsource-mobile-privacy-policy/</a><br>Mintegral <a href=\\\"https://www.mintegral.com/en/privacy" +
                        "\\\">https://www.mintegral.com/en/privacy</a><br>Mopub <a href=\\\"https://www.mopub.com/legal/privacy/" +
                        "\\\">https://www.mopub.com/legal/privacy/</a><br>" +
                        "Ogury <a href=\\\"https://www.ogury.com/privacy/" +
                        "\\\">https://www.ogury.com/privacy/</a><br>" +
                        "Tapjoy <a href=\\\"https://www.tapjoy.com/legal/#privacy-policy" +
                        "\\\">https://www.tapjoy.com/legal/#privacy-policy</a><br>" +
                        "UnityAds <a href=\\\"https://unity3d.com/fr/legal/privacy-policy" +
                        "\\\">https://unity3d.com/fr/legal/privacy-policy</a><br>" +
                        "Vungle <a href=\\\"https://vungle.com/privacy/" +
                        "\\\">https://vungle.com/privacy/</a><br>" +
                        "<br><br>"+
                        "Firebase Analytics <a href=\"https://firebase.google.com/support/privacy" +
                        "\">https://firebase.google.com/support/privacy</a><br>" +
                        "Firebase Crashlytics <a href=\\\"https://firebase.google.com/terms/crashlytics" +
                        "\\\">https://firebase.google.com/terms/crashlytics</a>"));
            }catch (final Exception e) {
                Log.d("GRPD","Key 'privacy' not found in texts");
            }
        }


        // Add the partner TextView, taking the remaining height
        LayoutParams textLayoutParams3 = HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, 0, 1.0F,10,10,10,10);


        // Height 0 with weight 1.0 makes this box take all vertical space left after the
        // fixed-height rows, so the save and close buttons stay at the bottom.
        addView(partnersTextView, textLayoutParams3);


        saveChoicesButton = new Button(getContext());
        String confirmText = "";
        if (texts.has("confirm")){
            try {
                confirmText = texts.getString("confirm");
                saveChoicesButton.setText(confirmText);
            }catch (final Exception e) {
                Log.d("GRPD","Key 'confirm' not found in texts");
            }
        }
        saveChoicesButton.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        saveChoicesButton.setTextSize(18);
        // White text on a rounded fill in the brand blue with a 10.0 corner value, unlike the
        // other buttons, which use transparent backgrounds.
        HWMUtility.setRoundedBackground(getContext(),saveChoicesButton,R.color.HWMGrpdBlueColor,10.0F);
        saveChoicesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iGrpdNewView2 != null){
                    // Argument order matches the interface: ads state from adsConsentSwitch, then analytics
                    // state from analyticsConsentSwitch. Both switches are read at click time, so this needs both
                    // rows built in initView.
                    iGrpdNewView2.giveUserAccess(HWMGrpdNewView2.this,adsConsentSwitch.isChecked(),analyticsConsentSwitch.isChecked());
                }
            }
        });
        // Fixed 50dp height; the 5 bottom margin is smaller than the 10 on the other sides,
        // keeping it close to the close button below.
        addView(saveChoicesButton, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int) (dp * 50), 10,10,10,5));

        closeButton = new Button(getContext());
        String closeText = "";
        if (texts.has("close")){
            try {
                closeText = texts.getString("close");
                closeButton.setText(closeText);
            }catch (final Exception e) {
                Log.d("GRPD","Key 'close' not found in texts");
            }
        }
        closeButton.setTextColor(ContextCompat.getColor(getContext(),R.color.HWMGrpdBlueColor));
        closeButton.setTextSize(18);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // Closing passes only this panel and no switch states, so toggled switches are discarded
        // unless save was pressed first.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iGrpdNewView2 != null){
                    iGrpdNewView2.closeView(HWMGrpdNewView2.this);
                }
            }
        });
        addView(closeButton, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int) (dp * 50), 10,5,10,5));

    }

    /**
     * Returns a vertical wrapper whose single weighted child is a horizontal row holding the
     * switch and its label; the caller sets the row height to 70dp.
     */
    private LinearLayout getSwitchContentLayout(Spanned text, boolean addSeperator, boolean isCheckedDefault) {
        // Create the outer layout of the switch row
        LinearLayout parentLayout = new LinearLayout(getContext());
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
        contentLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
        // Height 0 with weight 1 lets the content row fill the whole 70dp the caller gives
        // parentLayout.
        parentLayout.addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // addSeparator appends to this root view, not to parentLayout, and the row itself is added
        // only after this method returns, so the line lands in the root just above the row,
        // directly after the separator initView already added.
        if (addSeperator){
            addSeparator();
        }

        // Create Switch and TextView inside the content layout
        Switch consentSwitch = new Switch(getContext());

        // Set before the switch is attached and before any listener exists, so no change callback
        // runs for this default.
        consentSwitch.setChecked(isCheckedDefault);
        // The first call fills adsConsentSwitch and the second fills analyticsConsentSwitch; a third
        // call would set neither. The save button reads adsConsentSwitch and analyticsConsentSwitch, so the ads row must
        // be built before the analytics row.
        if (adsConsentSwitch == null) {
            adsConsentSwitch = consentSwitch;
        }else if (analyticsConsentSwitch == null) {
            analyticsConsentSwitch = consentSwitch;
        }
        // The switch wraps its width and fills the row height, with a 10 right margin separating
        // it from the label.
        contentLayout.addView(consentSwitch, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0,0,10,0));

        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 0.8 gives the label the horizontal space left after the switch,
        // since the switch has no weight.
        contentLayout.addView(textView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.8f));

        return parentLayout;

    }

    // Add a separator
    private void addSeparator() {
        View separator = new View(getContext());
        separator.setBackgroundColor(Color.parseColor("#D3D3D3"));
        // A 1dp-tall line with 10 side margins, added directly to this root view at the current
        // end of its children, so calling order fixes where it appears.
        addView(separator, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int) (dp * 1), 10,0,10,0));
    }

    /**
     * Returning true consumes every touch that reaches this panel, including taps on empty areas,
     * so they are not passed to views drawn beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){
        // block all touch behaviour on lower levels.
        return true;
    }

}
