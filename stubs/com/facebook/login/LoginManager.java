// Stand-in for the Facebook SDK's login: no Facebook account is reachable here, so a login comes back
// cancelled unless the start or a test has handed in a user with setTestUser; that user is then
// signed in as Facebook would sign them in. The result reaches the activity through
// onActivityResult, as after the real login screen, and the activity passes it to CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_PERMISSIONS = "permissions";

    private static LoginManager instance;
    private static TestUser testUser;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The Facebook user whom the next logins sign in; an id of null removes the user, so that
     * logins are cancelled again. Whoever was signed in is signed out.
     */
    public static synchronized void setTestUser(String id, String firstName, String lastName, String photo, String email) {
        testUser = id == null ? null : new TestUser(id, firstName, lastName, photo, email);
        AccessToken.setCurrentAccessToken(null);
    }

    public static synchronized TestUser getTestUser() {
        return testUser;
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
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
            // Every permission asked for is granted here, whereas on Facebook the user may decline
            // some.
            data.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        }
        new Handler(Looper.getMainLooper()).post(() ->
                activity.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data, null));
    }

    public static class TestUser {
        public final String id;
        public final String firstName;
        public final String lastName;
        public final String photo;
        public final String email;

        TestUser(String id, String firstName, String lastName, String photo, String email) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.photo = photo;
            this.email = email;
        }
    }
}
