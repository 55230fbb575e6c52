/*
 * Builds a full-screen white consent panel from a JSON object of localized strings. The panel
 * stacks a title, a scrolling body, three switch rows and two buttons vertically. initView runs
 * once from the constructor and reads each text key only when it is present; if reading fails, it
 * logs and leaves that text unset or empty. Each row's switch is stored, in creation order, into
 * the ad, analytics and play fields, and any toggle re-evaluates the play button from the third
 * alone. User actions go to the HWMIGrpdNewView1 held in iGrpdNewView1, which is null-checked
 * before every call.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMUtility;

import org.json.JSONObject;

/*
    Parent view of GRPD View 1
    First view of the GRPD popup module
 */
public class HWMGrpdNewView1 extends LinearLayout {

    /**
     * Screen density from DisplayMetrics, used to turn dp sizes into pixels. It is set in initView
     * before any size is computed; for example, 70 dp at density 2.0 gives 140 px.
     */
    private float dp;
    private Button playButton;
    private Button learnMoreButton;
    /**
     * Callbacks the panel raises from its buttons and icons. In the shown calls, senderView is
     * always this panel, and showGrpdPopup receives null as popupView.
     */
    public interface HWMIGrpdNewView1 {
        void showVoodooPrivacyPolicy();
        void showPartners(ViewGroup senderView);
        void giveUserAccess(ViewGroup senderView, boolean giveAdConsent, boolean giveAnalyticsConsent);
        void showGrpdPopup(int int_param, ViewGroup senderView, ViewGroup popupView);
    }

    /**
     * May be null, so every call site checks it first. Listeners read it at click time, so
     * assigning a new callback later also takes effect.
     */
    public HWMIGrpdNewView1 iGrpdNewView1;

    /**
     * The callback is stored first, then the whole view tree is built once from texts.
     */
    public HWMGrpdNewView1(Context context, JSONObject texts, HWMIGrpdNewView1 iGrpdNewView1) {
        super(context);
        this.iGrpdNewView1 = iGrpdNewView1;
        this.initView(texts);
    }

    private void initView(JSONObject texts) {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        this.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.white));
        this.dp = dm.density;
        this.setOrientation(LinearLayout.VERTICAL);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);

        // Content - title
        TextView tv = new TextView(this.getContext());
        // setTextSize with a bare number is in sp units.
        tv.setTextSize(24);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv.setLines(2);
        if (texts.has("title")) {
            try {
                // The @GAME_NAME and @COLOR placeholders are replaced in the raw string before it
                // is parsed as HTML.
                tv.setText(HWMUtility.getTextFromHtml(texts.getString("title").replace("@GAME_NAME", "FIGHT LIST").replace("@COLOR", "blue")));
            }
            catch (Exception ex) {
                Log.d("GRPD", "Key 'title' not found in texts");
            }
        }
        // The fixed 60 dp height holds the two lines set above; margins of 10 on each side are
        // applied by HWMUtility.
        this.addView(tv, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int)(60 * dp), 10, 10, 10, 10));

        // Content - intro/outro/intro_thanks/outro_thanks scrollable text
        tv = new TextView(getContext());
        tv.setTextSize(14);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        tv.setGravity(Gravity.START);
        tv.setMaxLines(100);
        tv.setVerticalScrollBarEnabled(true);
        // The movement method lets the body scroll within itself when the text is taller than the
        // space the weight below gives it.
        tv.setMovementMethod(new ScrollingMovementMethod());

        // The thanks pair wins whenever both of its keys exist. A pair needs both keys, so texts
        // with only intro and outro_thanks match neither branch, and the body stays empty.
        if (texts.has("intro_thanks") && texts.has("outro_thanks")) {
            // Add 2 paragraphs
            try {
                tv.setText(HWMUtility.getTextFromHtml(texts.getString("intro_thanks") + "<br>" + "<br>" + texts.getString("outro_thanks")));
            }
            catch (Exception ex) {
                Log.d("GRPD", "Key 'intro_thanks' not found in texts");
            }
        }
        else if (texts.has("intro") && texts.has("outro")) {
            // Add 2 paragraphs
            try {
                tv.setText(HWMUtility.getTextFromHtml(texts.getString("intro") + "<br>" + "<br>" + texts.getString("outro")));
            }
            catch (Exception ex) {
                Log.d("GRPD", "Key 'intro' not found in texts");
            }
        }
        // Height 0 with weight 1 gives the body all the vertical space left over by the
        // fixed-height title, rows, separators and buttons.
        this.addView(tv, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, 0, 1.0f, 10, 10, 10, 10));

        this.addSeparator();

        // Content - consent_advertising
        String experienceText = "";
        if (texts.has("consent_advertising")) {
            try {
                experienceText = texts.getString("consent_advertising");
            }
            catch (Exception ex) {
                Log.d("GRPD", "Key 'consent_advertising' not found in texts");
            }
        }
        // The call order fixes which field gets each switch. Advertising comes first, so it lands
        // in adConsentSwitch, which the play button reports as ad consent.
        LinearLayout ll = getSwitchContentLayout(experienceText, true, false, false, true);
        this.addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, (int)(70 * dp)));   // Text height fixed 70 dp

        this.addSeparator();

        // Content - consent_analytics
        experienceText = "";
        if (texts.has("consent_analytics")) {
            try {
                experienceText = texts.getString("consent_analytics");
            }
            catch (Exception ex) {
                Log.d("GRPD", "Key 'consent_analytics' not found in texts");
            }
        }
        // Second call, so this switch becomes analyticsConsentSwitch, the analytics consent.
        ll = getSwitchContentLayout(experienceText, true, false, false, true);
        this.addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, (int)(70 * dp)));   // Text height fixed 70 dp


        // Content - pgpd_sixteen/pgpd
        experienceText = "";
        // pgpd_sixteen is preferred over pgpd when both keys exist.
        if (texts.has("pgpd_sixteen")) {
            try {
                experienceText = texts.getString("pgpd_sixteen");
            }
            catch (Exception ex) {
                Log.d("GRPD", "Key 'pgpd_sixteen' not found in texts");
            }
        }
        else if (texts.has("pgpd")) {
            try {
                experienceText = texts.getString("pgpd");
            }
            catch (Exception ex) {
                Log.d("GRPD", "Key 'pgpd' not found in texts");
            }
        }
        // Third call, so this becomes playConsentSwitch, the only switch that enables the play button. This
        // row's icon opens the privacy policy instead of the partners list.
        ll = getSwitchContentLayout(experienceText, true, false, true, false);
        this.addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, (int)(70 * dp)));   // Text height fixed 70 dp
        this.addSeparator();

        // Content - play/learnMore Buttons
        this.playButton = new Button(getContext());
        if (texts.has("play")) {
            try {
                this.playButton.setText(texts.getString("play"));
            }
            catch (Exception ex) {
                Log.d("GRPD", "Key 'play' not found in texts");
            }
        }
        this.playButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        this.playButton.setTextSize(18);
        // Rounded blue background with a radius of 10, in whatever unit HWMUtility applies.
        HWMUtility.setRoundedBackground(getContext(), this.playButton, R.color.HWMGrpdBlueColor, 10);
        this.playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iGrpdNewView1 != null) {
                    // Passes the states of the first two switches as ad and analytics consent. The
                    // third switch only gates whether this button can be clicked.
                    iGrpdNewView1.giveUserAccess(HWMGrpdNewView1.this, adConsentSwitch.isChecked(), analyticsConsentSwitch.isChecked());
                }
            }
        });

        // Every switch is created unchecked, so play starts disabled at half opacity until the
        // third switch is turned on.
        this.enablePlayButton(false);
        this.addView(this.playButton, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int)(50 * dp), 10, 10, 10, 5));

        this.learnMoreButton = new Button(getContext());
        if (texts.has("more")) {
            try {
                this.learnMoreButton.setText(texts.getString("more"));
            }
            catch (Exception ex) {
                Log.d("GRPD", "Key 'more' not found in texts");
            }
        }
        this.learnMoreButton.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGrpdBlueColor));
        this.learnMoreButton.setTextSize(18);
        this.learnMoreButton.setBackgroundColor(Color.TRANSPARENT);
        this.learnMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iGrpdNewView1 != null) {
                    // Asks the callback for popup 3 with no popup view; what 3 selects is decided
                    // by the callback.
                    iGrpdNewView1.showGrpdPopup(3, HWMGrpdNewView1.this, null);
                }
            }
        });
        this.addView(this.learnMoreButton, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int)(50 * dp), 10, 5, 10, 5));
    }

    /**
     * Builds one consent row: switch, text, and an optional icon button. The switch is also stored
     * in the first empty field among adConsentSwitch, analyticsConsentSwitch and playConsentSwitch, so callers must build the rows in a fixed
     * order.
     */
    private LinearLayout getSwitchContentLayout(String text, boolean shouldAddSeparatorLine, boolean isChecked, boolean shouldAddPrivacyButton, boolean shouldAddPartnersButton) {
        // The outer vertical wrapper is returned to the caller; the horizontal row inside it has
        // weight 1, so it fills the fixed height the caller gives the wrapper.
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ll2 = new LinearLayout(getContext());
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        // Only horizontal padding of 10 dp; top and bottom are zero.
        ll2.setPadding((int)(10 * dp), (int)(0 * dp), (int)(10 * dp), (int)(0 * dp));
        ll.addView(ll2, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        // The separator is added to this panel, not to the returned row, so it lands just above
        // the row the caller adds next. That is directly after any separator the caller added
        // itself.
        if (shouldAddSeparatorLine) {
            addSeparator();
        }

        // Switch will be clickable and should have a callback function to enable play button
        Switch consentSwitch = new Switch(getContext());
        consentSwitch.setChecked(isChecked);
        // Once all three fields are set, a fourth switch would be stored nowhere but would still
        // get the listener below.
        if (this.adConsentSwitch == null) {
            this.adConsentSwitch = consentSwitch;
        } else if (this.analyticsConsentSwitch == null) {
            this.analyticsConsentSwitch = consentSwitch;
        } else if (this.playConsentSwitch == null) {
            this.playConsentSwitch = consentSwitch;
        }
        consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle re-evaluates play from playConsentSwitch alone. The field is set before the
                // user can touch a switch, because all rows are built in initView.
                enablePlayButton(playConsentSwitch.isChecked());
            }
        });
        // The right margin of 10 keeps the switch apart from its text.
        ll2.addView(consentSwitch, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 10, 0));

        TextView tv = new TextView(getContext());
        tv.setText(HWMUtility.getTextFromHtml(text));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 0.8 gives the text the width left beside the wrap-content switch and
        // the fixed 40 dp icon.
        ll2.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.8f));


        if (shouldAddPrivacyButton || shouldAddPartnersButton) {
            Button button = new Button(getContext());
            // The glyph comes from a string resource and is drawn with the icon font set below, so
            // the font is needed for it to show as an icon.
            button.setText(R.string.fa_share_bis);
            button.setTextSize(20);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(Color.parseColor("#808080"));
            button.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iGrpdNewView1 != null) {
                        // If both flags are true, the privacy policy is shown and the partners
                        // list is not.
                        if (shouldAddPrivacyButton) {
                            iGrpdNewView1.showVoodooPrivacyPolicy();
                        } else if (shouldAddPartnersButton) {
                            iGrpdNewView1.showPartners(HWMGrpdNewView1.this);
                        }
                    }
                }
            });

            ll2.addView(button, new LayoutParams((int)(40 * dp), LayoutParams.MATCH_PARENT));   // Button width fixed 40 dp
        }

        return ll;
    }

    /**
     * Filled in order by getSwitchContentLayout, and null until the matching row is built. The
     * play listener relies on playConsentSwitch being set once initView finishes.
     */
    private Switch adConsentSwitch;
    private Switch analyticsConsentSwitch;
    private Switch playConsentSwitch;

    private void addSeparator() {
        View v = new View(getContext());
        v.setBackgroundColor(Color.parseColor("#D3D3D3"));
        // One dp tall, truncated to whole pixels: at density 1.5 the cast gives 1 px, at 3.0 it
        // gives 3 px.
        this.addView(v, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int)(1 * dp), 10, 0, 10, 0));
    }

    /**
     * Returns without effect if called before initView creates playButton. When disabled, the
     * button is dimmed to 0.5 alpha as well as made unclickable.
     */
    private void enablePlayButton(boolean canEnable) {
        if (this.playButton != null) {
            this.playButton.setAlpha(canEnable ? 1.0f : 0.5f);
            this.playButton.setEnabled(canEnable);
        }
    }
}
