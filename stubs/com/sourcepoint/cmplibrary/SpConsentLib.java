// Stand-in for the consent library: its message is a plain view with Accept and Refuse; the GDPR consents follow the choice.
package com.sourcepoint.cmplibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sourcepoint.cmplibrary.creation.SpConfig;
import com.sourcepoint.cmplibrary.data.network.util.CampaignType;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent;
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent;

import java.util.HashMap;
import java.util.Map;

public class SpConsentLib {
    /** The one vendor of the property's vendor list and its purposes (the ten IAB purposes, by the property's ids). */
    private static final String VENDOR_ID = "property-ads-and-analytics";
    private static final String[] PURPOSE_IDS = {
            "64d21ce06677b805594a6562", "64d21ce06677b805594a659e", "64d21ce06677b805594a65cf",
            "64d21ce06677b805594a65fb", "64d21ce06677b805594a665f", "64d21ce06677b805594a665c",
            "64d21ce06677b805594a6628", "64d21ce06677b805594a66c6", "64d21ce06677b805594a6696",
            "64d21ce06677b805594a6664"};

    private final SpConfig config;
    private Activity activity;
    private SpClient client;

    public SpConsentLib(SpConfig config, Activity activity, SpClient client) {
        this.config = config;
        this.activity = activity;
        this.client = client;
    }

    /**
     * This stub always offers the Accept/Refuse view, unlike the real library, which asks its
     * servers first and, when no message is due, skips onUIReady and goes straight to the consent
     * callbacks.
     */
    public void loadMessage() {
        showWhenReady("We and our partners store and use data on this device to personalise ads and to measure "
                + "and improve the app. Do you agree?");
    }

    /**
     * The arguments are ignored and the same Accept/Refuse view appears; the real library opens
     * the privacy manager that pmId names.
     */
    public void loadPrivacyManager(String pmId, PMTab pmTab, CampaignType campaignType, boolean useGroupPmIfAvailable) {
        showWhenReady("Privacy preferences: may we and our partners store and use data on this device to "
                + "personalise ads and to measure and improve the app?");
    }

    public void showView(View view) {
        if (activity != null && view.getParent() == null) {
            activity.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void removeView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void dispose() {
        activity = null;
        client = null;
    }

    private void showWhenReady(final String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity != null && client != null) {
                client.onUIReady(buildView(message));
            }
        });
    }

    private View buildView(String message) {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);

        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(Color.WHITE);
        // Touches stop here instead of reaching the screen below.
        view.setClickable(true);

        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        view.addView(text);

        view.addView(button(view, "Accept", true));
        view.addView(button(view, "Refuse", false));
        return view;
    }

    private Button button(final View view, String label, final boolean accept) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(v -> answer(view, accept));
        return button;
    }

    private void answer(View view, boolean accept) {
        SpClient target = client;
        if (target == null) {
            return;
        }
        // The action onAction returns is ignored here; the real library goes on with the returned
        // action.
        target.onAction(view, new ConsentAction());

        Map<String, Boolean> purposeGrants = new HashMap<>();
        for (String purposeId : PURPOSE_IDS) {
            purposeGrants.put(purposeId, accept);
        }
        Map<String, GDPRPurposeGrants> grants = new HashMap<>();
        grants.put(VENDOR_ID, new GDPRPurposeGrants(purposeGrants));
        // Only a configured GDPR campaign gives GDPR consents.
        SPConsents consents = new SPConsents(config.campaigns.contains(CampaignType.GDPR)
                ? new SPGDPRConsent(new GDPRConsent(grants)) : null);

        target.onConsentReady(consents);
        target.onUIFinished(view);
        target.onSpFinished(consents);
    }
}
