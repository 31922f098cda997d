// Stand-in for the Facebook SDK: a Graph API request. There is no Facebook server here; the "me"
// request is answered for the user signed in through LoginManager (the one handed in with
// LoginManager.setTestUser), with the fields asked for, and the answer is delivered on the main
// thread as the real SDK delivers it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject object = null;
        FacebookRequestError error = null;
        LoginManager.TestUser user = LoginManager.getTestUser();
        if (accessToken == null || user == null || !user.id.equals(accessToken.getUserId())) {
            error = new FacebookRequestError();
        } else {
            try {
                object = meJson(user);
            } catch (JSONException e) {
                error = new FacebookRequestError();
            }
        }
        final JSONObject finalObject = object;
        final GraphResponse response = new GraphResponse(error);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(finalObject, response));
    }

    private JSONObject meJson(LoginManager.TestUser user) throws JSONException {
        // With no fields asked, only the id comes back, whereas Graph API also returns the name.
        String fields = parameters.getString("fields", "id");
        JSONObject json = new JSONObject();
        for (String field : fields.split(",")) {
            // A field not handled below is left out silently, whereas Graph API would return it or
            // fail on an unknown field.
            switch (field.trim()) {
                case "id":
                    json.put("id", user.id);
                    break;
                case "first_name":
                    json.put("first_name", user.firstName);
                    break;
                case "last_name":
                    json.put("last_name", user.lastName);
                    break;
                case "picture":
                    json.put("picture", new JSONObject().put("data", new JSONObject().put("url", user.photo)));
                    break;
                case "email":
                    // The address is only given out when the "email" permission was granted.
                    if (accessToken.getPermissions().contains("email")) {
                        json.put("email", user.email);
                    }
                    break;
            }
        }
        return json;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
