/*
 * Checks the consent popup and the ads under different device locales, since the @Config
 * qualifiers set the region the app treats as the player's location. Refusing consent hides the ad
 * and leaves the first-launch flag unset until consent is given from the privacy settings. A
 * locale outside the EU gets no popup at all. Each test starts from a new guest sign-up.
 */
package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.MaxError;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.managers.HWMLanguageManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Consent for EU players and ads after consent; the device's locale stands for where the player is. */
public class ConsentAdsTest extends AppTestCase {

    @Test
    @Config(qualifiers = "fr-rFR")
    public void euPlayerRefusesThenAcceptsFromSettingsPrivacyPreferences() {
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        HWMUserManager users = HWMUserManager.getInstance();
        // Refusing still counts as having seen the popup, but it leaves both consents off, shows
        // no "Ad" and keeps HAS_LAUNCHED_APP_FIRST_TIME false.
        AppDriver.tap(home, "Refuse");
        assertTrue(users.hasSeenGrpdPopup());
        assertFalse(users.userHasAcceptedAdsConsent() || users.userHasAcceptedAnalyticsConsent());
        assertFalse(AppDriver.texts(home).contains("Ad"));
        assertFalse(HWMUserPreferences.getInstance().getBoolean("HAS_LAUNCHED_APP_FIRST_TIME"));

        // Consent can be given later from Settings, and accepting there sets both consents, shows
        // the ad and sets the first-launch flag.
        AppDriver.tapTab(home, HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings);
        AppDriver.tapRow(home, "Privacy preferences");
        AppDriver.tap(home, "Accept");
        assertTrue(users.userHasAcceptedAdsConsent() && users.userHasAcceptedAnalyticsConsent());
        assertTrue(AppDriver.texts(home).contains("Ad"));
        assertTrue(HWMUserPreferences.getInstance().getBoolean("HAS_LAUNCHED_APP_FIRST_TIME"));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void britishPlayerStartsInBritishEnglishAndIsAskedForConsent() {
        // For the en-rGB locale the language manager picks the code "uk".
        assertEquals("uk", HWMLanguageManager.getInstance().getPreferredLanguage().lang);
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        assertTrue(AppDriver.texts(home).contains("Accept"));
        assertTrue(HWMUserManager.getInstance().isUserLocalizedInEurope());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void nonEuPlayerGetsNoConsentMessage() {
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        assertFalse(AppDriver.texts(home).contains("Accept"));
        assertFalse(HWMUserManager.getInstance().isUserLocalizedInEurope());
        assertFalse(HWMUserManager.getInstance().hasSeenGrpdPopup());
    }

    @Test
    @Config(qualifiers = "en-rIE")
    public void afterConsentTheBannerShowsAndRemoveAdsOpensTheShop() {
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        // A positive fakeAdsLastRefreshDate shows that the fake-ads timestamp is set by sign-up,
        // before any consent is given.
        assertTrue(HWMUserPreferences.getInstance().getLong("fakeAdsLastRefreshDate", false) > 0);
        AppDriver.tap(home, "Accept");
        assertTrue(AppDriver.texts(home).contains("Ad"));

        // The ad network has no ad to fill the banner with: the remove-ads banner takes its place.
        home.onAdLoadFailed("banner", new MaxError());
        AppDriver.tap(home, "Remove ads");
        // Remove ads must lead to a screen that shows "Shop".
        AppDriver.find(home, "Shop");
    }
}
