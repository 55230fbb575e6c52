package com.torbenor.fightlist.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbenor.fightlist.utility.HWMConstants;

/**
 * Singleton holding the guest account's credentials in the app's private "SecurePreferences"
 * file. The keys are not scoped to a user, so they survive log-out. init must run before any get,
 * save or remove.
 */
public class HWMSecureUserPreferences {

    private static HWMSecureUserPreferences instance;
    private SharedPreferences sharedPreferences;

    public static HWMSecureUserPreferences getInstance() {
        if (instance == null) {
            instance = new HWMSecureUserPreferences();
        }
        return instance;
    }

    public void init(Context context) {
        this.sharedPreferences = context.getSharedPreferences("SecurePreferences", Context.MODE_PRIVATE);
    }

    /**
     * Null when no guest account was stored.
     */
    public String getGuestUsername() {
        return sharedPreferences.getString(HWMConstants.GUEST_USERNAME, null);
    }

    public void saveGuestUsername(String username) {
        sharedPreferences.edit().putString(HWMConstants.GUEST_USERNAME, username).apply();
    }

    public void removeGuestUsername() {
        sharedPreferences.edit().remove(HWMConstants.GUEST_USERNAME).apply();
    }

    public String getGuestPassword() {
        return sharedPreferences.getString(HWMConstants.GUEST_PASSWORD, null);
    }

    public void saveGuestPassword(String password) {
        sharedPreferences.edit().putString(HWMConstants.GUEST_PASSWORD, password).apply();
    }

    public void removeGuestPassword() {
        sharedPreferences.edit().remove(HWMConstants.GUEST_PASSWORD).apply();
    }
}
