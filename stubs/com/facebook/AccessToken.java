// Stand-in for the Facebook SDK's access token: no Facebook account signs in here, so there is never a current one.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private final String token;
    private final Set<String> permissions;

    private AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
