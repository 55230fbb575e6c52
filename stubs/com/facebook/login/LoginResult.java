// Stand-in for the Facebook SDK's log-in result (never produced here: every log-in fails).
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    private final Set<String> recentlyGrantedPermissions;

    private LoginResult(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
