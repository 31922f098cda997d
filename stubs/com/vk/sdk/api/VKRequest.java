// Stand-in for the VK SDK: a VK API request. There is no VK server here; the request is answered for
// the user signed in through VKSdk (the one handed in with VKSdk.setTestUser), whose wall the posts go
// to (a group join is answered, not kept), and the answer is delivered on the main thread as the real
// SDK delivers it.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {

    private final String methodName;
    private final VKParameters parameters = new VKParameters();

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
    }

    public void addExtraParameters(VKParameters extraParameters) {
        parameters.putAll(extraParameters);
    }

    public void executeWithListener(final VKRequestListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            // The answer is worked out at once on the calling thread, unlike the SDK, which runs
            // the request in the background; only its delivery waits for the main thread.
            final JSONObject json = answer();
            handler.post(() -> listener.onComplete(new VKResponse(json)));
        } catch (VKApiException | JSONException e) {
            handler.post(() -> listener.onError(new VKError()));
        }
    }

    private JSONObject answer() throws VKApiException, JSONException {
        VKAccessToken token = VKAccessToken.currentToken();
        VKSdk.TestUser user = VKSdk.getTestUser();
        if (token == null || user == null || !user.id.equals(token.userId)) {
            throw new VKApiException("User authorization failed");
        }
        switch (methodName) {
            case "users.get":
                return new JSONObject().put("response", new JSONArray().put(userJson(user)));
            case "wall.post":
                int postId = user.addWallPost(parameters);
                return new JSONObject().put("response", new JSONObject().put("post_id", postId));
            case "groups.join":
                return new JSONObject().put("response", 1);
            default:
                throw new VKApiException("Unknown method passed");
        }
    }

    private JSONObject userJson(VKSdk.TestUser user) throws JSONException {
        JSONObject json = new JSONObject()
                .put("id", user.id)
                .put("first_name", user.firstName)
                .put("last_name", user.lastName);
        Object fields = parameters.get("fields");
        if (fields != null) {
            // Of the extra fields only the photo sizes are known about this user.
            for (String field : fields.toString().split(",")) {
                if (field.trim().startsWith("photo_")) {
                    json.put(field.trim(), user.photo);
                }
            }
        }
        return json;
    }

    private static class VKApiException extends Exception {
        VKApiException(String message) {
            super(message);
        }
    }

    public static abstract class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        /**
         * Never called in this stub, since no request is retried. The SDK calls it when an attempt
         * fails.
         */
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }
    }
}
