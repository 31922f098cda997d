// Stand-in for the VK SDK: sign-in through VK. No VK account is reachable here, so a login comes back
// cancelled unless the start or a test has handed in a user with setTestUser; that user is then
// signed in as VK would sign them in. The result reaches the activity through onActivityResult, as
// after the real sign-in screen, and the activity passes it on to onActivityResult here.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VKSdk {

    private static final int LOGIN_REQUEST_CODE = 0x5d4;
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_EMAIL = "email";

    private static TestUser testUser;

    /**
     * The VK user whom the next logins sign in; an id of null removes the user, so that logins
     * are cancelled again. Whoever was signed in is signed out.
     */
    public static void setTestUser(String id, String firstName, String lastName, String photo, String email) {
        synchronized (VKSdk.class) {
            testUser = id == null ? null : new TestUser(id, firstName, lastName, photo, email);
        }
        VKAccessToken.replaceToken(null);
    }

    public static synchronized TestUser getTestUser() {
        return testUser;
    }

    /**
     * There is nothing to set up for a sign-in without a VK server.
     */
    public static void initialize(Context context) {
    }

    public static void login(final Activity activity, String... scope) {
        TestUser user = getTestUser();
        final int resultCode;
        final Intent data;
        if (user == null) {
            resultCode = Activity.RESULT_CANCELED;
            data = null;
        } else {
            resultCode = Activity.RESULT_OK;
            data = new Intent();
            data.putExtra(EXTRA_USER_ID, user.id);
            // The address is only given out when the "email" scope is asked for.
            if (Arrays.asList(scope).contains("email")) {
                data.putExtra(EXTRA_EMAIL, user.email);
            }
        }
        new Handler(Looper.getMainLooper()).post(() ->
                activity.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data, null));
    }

    /**
     * Takes the result of a login started by login; false for any other result.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            VKAccessToken token = new VKAccessToken(data.getStringExtra(EXTRA_USER_ID),
                    data.getStringExtra(EXTRA_EMAIL));
            VKAccessToken.replaceToken(token);
            callback.onResult(token);
        } else {
            callback.onError(new VKError());
        }
        return true;
    }

    /**
     * The handed-in VK user, with the posts on their wall.
     */
    public static class TestUser {
        public final String id;
        public final String firstName;
        public final String lastName;
        public final String photo;
        public final String email;
        private final List<Map<String, Object>> wallPosts = new ArrayList<>();

        TestUser(String id, String firstName, String lastName, String photo, String email) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.photo = photo;
            this.email = email;
        }

        /**
         * Puts a post with these fields on the wall and returns its id, counted from 1.
         */
        public synchronized int addWallPost(Map<String, Object> post) {
            wallPosts.add(new HashMap<>(post));
            return wallPosts.size();
        }

        public synchronized List<Map<String, Object>> getWallPosts() {
            return new ArrayList<>(wallPosts);
        }
    }
}
