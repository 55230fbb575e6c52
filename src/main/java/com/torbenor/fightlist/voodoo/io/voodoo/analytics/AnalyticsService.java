package com.torbenor.fightlist.voodoo.io.voodoo.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call is skipped until initialize has run, except registerSuperProperty, which still builds
 * its object and can throw first.
 */
public class AnalyticsService {
    private MixpanelAPI mixpanel;

    public void initialize(String projectToken, Context appContext) {
        this.mixpanel = MixpanelAPI.getInstance(appContext, projectToken);
    }

    public void trackEvent(String eventName, JSONObject eventProperties) {
        if (this.mixpanel != null) {
            this.mixpanel.track(eventName, eventProperties);
        }
    }

    public void registerSuperProperty(String propertyName, Object propertyValue) {
        JSONObject superProperty = new JSONObject();
        try {
            superProperty.put(propertyName, propertyValue);
        } catch (JSONException e) {
            // JSONObject.put rejects a null name or a NaN or infinite number, and that becomes an
            // unchecked failure here.
            throw new RuntimeException("Unable to register super property !");
        }

        if (this.mixpanel != null) {
            this.mixpanel.registerSuperProperties(superProperty);
        }
    }

    public void setUserProperty(String propertyName, Object value) {
        // A null value is dropped rather than sent.
        if (this.mixpanel != null && value != null) {
            this.mixpanel.getPeople().set(propertyName, value);
        }
    }

    public void incrementUserProperty(String propertyName, double value) {
        if (this.mixpanel != null) {
            this.mixpanel.getPeople().increment(propertyName, value);
        }
    }

    public void trackCharge(double value) {
        if (this.mixpanel != null) {
            this.mixpanel.getPeople().trackCharge(value, null);
        }
    }

    public void identityUser(String userId, Boolean isNewAccount) {
        if (this.mixpanel == null) {
            return;
        }

        // Unboxing a null isNewAccount throws NullPointerException.
        if (isNewAccount) {
            // This statement stitches the anonymous distinct id and the newly sign in
            // to be the same user in Mixpanel.
            this.mixpanel.alias(userId, this.mixpanel.getDistinctId());
            this.mixpanel.identify(this.mixpanel.getDistinctId());
        }
        else {
            this.mixpanel.identify(userId);
        }
    }

    /**
     * Flush runs before reset so queued events go out under the current identity. The random id
     * keeps later events apart from the logged-out user.
     */
    public void logOutUser() {
        if (this.mixpanel != null) {
            // Flush data
            this.mixpanel.flush();

            // For automatic events and if using People Analytics be sure to clear out user
            // data as a matter of user privacy:
            this.mixpanel.reset();

            // Create a new random distinct ID
            this.mixpanel.identify(UUID.randomUUID().toString());
        }
    }
}
