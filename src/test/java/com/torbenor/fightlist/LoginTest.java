/*
 * Drives the app from its launcher through the login screen and checks which Parse user ends up
 * current and what Home then shows. Relaunches after a guest sign-up check that the stored guest
 * is reused, both with and without a log-out in between. The Facebook test checks that a refused
 * log-in leaves the guest path working.
 */
package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.activities.HWMLoginActivity;
import com.parse.ParseUser;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMUser;

import org.junit.Test;

public class LoginTest extends AppTestCase {

    @Test
    public void launcherOpensLoginWithItsTwoButtons() {
        Activity login = AppDriver.launch();
        assertTrue(login instanceof HWMLoginActivity);
        AppDriver.find(login, "Log in with Facebook");
        AppDriver.find(login, "Play as a guest");
    }

    @Test
    public void guestSignUpWithTypedNameOpensHome() {
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        HWMUser user = HWMUser.getParseCurrentUser();
        // The name was typed in lower case, so the sign-up is expected to store it capitalised.
        assertEquals("Ada", user.getFirstName());
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).size() > 0);
    }

    @Test
    public void secondStartOpensHomeForTheStoredGuest() {
        AppDriver.signUpGuest("ada");
        HWMUser guest = HWMUser.getParseCurrentUser();

        Activity login = AppDriver.launch();
        HWMHomeActivity home = AppDriver.follow(login, HWMHomeActivity.class);
        // Login finishes itself when it forwards a stored user to Home.
        assertTrue(login.isFinishing());
        // Same instance, not just the same id, so the relaunch reused the cached current user.
        assertSame(guest, HWMUser.getParseCurrentUser());
        AppDriver.find(home, "Ada");
        // Gems granted at sign-up must survive the relaunch rather than be reset.
        assertEquals("a new guest's 30 gems are kept", 30, HWMUserManager.getInstance().getCurrentUserFightGems());
    }

    @Test
    public void guestButtonLogsTheStoredGuestBackInWithoutTheNameForm() {
        AppDriver.signUpGuest("ada");
        String objectId = HWMUser.getParseCurrentUser().getObjectId();
        ParseUser.logOutInBackground(null);
        // Lets the background log-out complete before relaunching, so Login really starts with no
        // current user.
        AppDriver.idle();

        Activity login = AppDriver.launch();
        AppDriver.tap(login, "Play as a guest");
        AppDriver.follow(login, HWMHomeActivity.class);
        // An unchanged object id shows the stored guest was logged back in instead of a second
        // guest being created.
        assertEquals(objectId, HWMUser.getParseCurrentUser().getObjectId());
    }

    @Test
    public void facebookLogInIsRefusedAndTheGuestButtonStillWorks() {
        Activity login = AppDriver.launch();
        AppDriver.tap(login, "Log in with Facebook");
        // The dismissible error dialog must be closed with OK before the guest button can be
        // tapped.
        AppDriver.find(login, "Something went wrong");
        AppDriver.tap(login, "OK");

        AppDriver.tap(login, "Play as a guest");
        AppDriver.type(login, "bob");
        AppDriver.tap(login, "Send");
        AppDriver.follow(login, HWMHomeActivity.class);
        assertEquals("Bob", HWMUser.getParseCurrentUser().getFirstName());
    }
}
