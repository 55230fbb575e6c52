/*
 * Signs in guest accounts on Parse and keeps their generated credentials in secure preferences.
 * loginGuestUser logs in with the stored pair. When there is no pair, when the account is not
 * found, or when a sign-up is forced, it reports onError(true) so the caller can run
 * signUpGuestUser. That method creates a random username and password, saves them for later
 * logins, and grants the starting currency.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.util.Log;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMILogin;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.UUID;

public class HWMLoginManager {

    private static HWMLoginManager instance = null;

    /**
     * Coins granted to each new guest in signUpGuestUser.
     */
    public final static int FIGHT_COINS_GUEST_ACCOUNT = 200;
    public final static int FIGHT_GEMS_BOTH_ACCOUNT = 30;


    public static HWMLoginManager getInstance() {
        if(instance == null) {
            instance = new HWMLoginManager();
        }
        return instance;
    }

    /**
     * Set by loginGuestUser when it asks for a sign-up, and by signUpGuestUser when given a
     * non-null callback. signUpGuestUser reports to this field, so passing null reuses the
     * callback from an earlier call.
     */
    private HWMILogin iGuestLogin;

    /**
     * onError(true) means a sign-up is needed, onError(false) means the login failed, and
     * onSuccess(false) means an existing guest logged in. With a null iLogin, nothing is reported.
     */
    public void loginGuestUser(final HWMILogin iLogin, final boolean forceSignUp) {
        String guestUsername = HWMSecureUserPreferences.getInstance().getGuestUsername();
        String guestPassword = HWMSecureUserPreferences.getInstance().getGuestPassword();

        if (forceSignUp || guestUsername == null || guestPassword == null) {
            if(iLogin != null) {
                iGuestLogin = iLogin;
                iGuestLogin.onError(true);
            }
        }
        else {
            HWMUser.logInInBackground(guestUsername, guestPassword, new LogInCallback() {
                @Override
                public void done(ParseUser parseUser, ParseException e) {
                    if (e == null && parseUser != null) {
                        if(iLogin != null) {
                            iLogin.onSuccess(false);
                        }
                    }
                    else {
                        if(iLogin != null) {
                            Log.d("FightList", "Error : " + e.getMessage());
                            // Stored guest credentials are no longer valid: forget them and sign up again
                            if(e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                HWMUserPreferences.getInstance().remove("GUEST_OBJECT_ID");
                                HWMSecureUserPreferences.getInstance().removeGuestUsername();
                                HWMSecureUserPreferences.getInstance().removeGuestPassword();
                                // With forceSignUp true, this call makes no network request. It
                                // only reports onError(true), which leaves the sign-up to the
                                // caller.
                                loginGuestUser(iLogin, true);
                            }
                            else {
                                iLogin.onError(false);
                            }
                        }
                    }
                }
            });
        }
    }
    public void signUpGuestUser(final Context context, final String name, HWMILogin iLogin) {
        if(iLogin != null) {
            iGuestLogin = iLogin;
        }
        // The username joins a random UUID with HWMUtility.getUniqueString, and the password is
        // another unique string. They are saved only once sign-up succeeds, and loginGuestUser
        // depends on that saved pair.
        final String username = UUID.randomUUID().toString() + "-" + HWMUtility.getUniqueString();
        final String password = HWMUtility.getUniqueString();
        final HWMUser newGuestUser = new HWMUser();
        newGuestUser.setUsername(username);
        newGuestUser.setPassword(password);
        if (name != null) {
            newGuestUser.setFirstName(HWMUtility.capitalize(name, true));
        }
        newGuestUser.setFullName(context.getString(R.string.kGuestPlayer));
        newGuestUser.setGender("female");

        newGuestUser.signUpInBackground(new SignUpCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    String objectId = newGuestUser.getUserObjectId();
                    // On a failed sign-up nothing is saved, so any earlier stored values stay as
                    // they were.
                    HWMUserPreferences.getInstance().saveString("GUEST_OBJECT_ID", objectId);

                    HWMSecureUserPreferences.getInstance().saveGuestUsername(username);
                    HWMSecureUserPreferences.getInstance().saveGuestPassword(password);

                    HWMUserManager.getInstance().updateCurrentUserCreationDate();

                    // New guests start with FIGHT_COINS_GUEST_ACCOUNT (200) coins and
                    // FIGHT_GEMS_BOTH_ACCOUNT (30) gems; both conversion flags are set, so
                    // x10Currency leaves these amounts as they are.
                    newGuestUser.put("x10Coins", true);
                    newGuestUser.put(HWMUserManager.D10_GEMS, true);
                    HWMUserManager.getInstance().addCurrentUserFightCoins(FIGHT_COINS_GUEST_ACCOUNT, false, false);
                    HWMUserManager.getInstance().addCurrentUserFightGems(FIGHT_GEMS_BOTH_ACCOUNT, false, false);

                    // With no name given, the first name becomes the kGuestName string, "_" and
                    // the first six characters of the object id, so "a1B2c3D4e5" gives the suffix
                    // "a1B2c3". The user is then pinned locally.
                    if (newGuestUser.getFirstName() == null) {
                        String guestName = context.getString(R.string.kGuestName) + "_" + objectId.subSequence(0, 6);
                        newGuestUser.setFirstName(guestName);
                        newGuestUser.pinInBackground();
                    }

                    // onSuccess(true) marks a newly created guest, unlike the onSuccess(false)
                    // from loginGuestUser.
                    if (iGuestLogin != null) {
                        iGuestLogin.onSuccess(true);
                    }
                } else {
                    Log.d("guestUser", "Error : " + e.getMessage());
                    if (iGuestLogin != null) {
                        iGuestLogin.onError(false);
                    }
                }
            }
        });
    }

}
