// Stand-in for the Facebook SDK: the access token of the signed-in user, with the permissions granted.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps only a user id and permissions; the SDK's token also holds a token string and expiry.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String userId, Set<String> permissions) {
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
