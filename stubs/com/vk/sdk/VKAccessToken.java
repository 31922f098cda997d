// Stand-in for the VK SDK: the access token a sign-in hands back, with the signed-in user's id and,
// when the "email" scope was granted, the e-mail address.
package com.vk.sdk;

public class VKAccessToken {

    public final String userId;
    public final String email;

    private static VKAccessToken currentToken;

    VKAccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public static synchronized VKAccessToken currentToken() {
        return currentToken;
    }

    /**
     * Kept only in memory, unlike the VK SDK's replaceToken, which also saves the token.
     */
    static void replaceToken(VKAccessToken newToken) {
        VKAccessToken oldToken;
        synchronized (VKAccessToken.class) {
            oldToken = currentToken;
            currentToken = newToken;
        }
        VKAccessTokenTracker.notifyTokenChanged(oldToken, newToken);
    }
}
