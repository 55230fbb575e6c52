package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.activities.HWMLoginActivity;
import com.torbenor.fightlist.models.HWMUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
        assertEquals("Ada", user.getFirstName());
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).size() > 0);
    }
}
