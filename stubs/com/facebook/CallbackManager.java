// Stand-in for the Facebook SDK: takes the activity result of a login started through LoginManager
// and makes its access token the current one.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.HashSet;

public class CallbackManager {

    private CallbackManager() {
    }

    /**
     * True when the result is the one of a Facebook login.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(
                    data.getStringExtra(LoginManager.EXTRA_USER_ID),
                    new HashSet<>(Arrays.asList(data.getStringArrayExtra(LoginManager.EXTRA_PERMISSIONS)))));
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
