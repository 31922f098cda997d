/*
 * Signs a user in through a social network account. It posts the profile fields and the push
 * registration id to the sj-api/social_network endpoint. On success it stores the returned user id
 * and token together with the profile as WPUserData. doInBackground turns each outcome into a
 * listener code and may set a message; onPostExecute fills in a default message for some codes and
 * calls the listener without an output object.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.pushbots.push.Pushbots;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.user_data.SocialNetworkUserData;
import com.telvozo.sjmediamir.models.user_data.WPUserData;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.internet.InternetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSocialNetworkAuth extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private String apiUrl;
    private SocialNetworkUserData socialNetworkUserData;
    private IServerQueryListener listener;
    private String message;

    public AsyncSocialNetworkAuth(Context context, String apiUrl, SocialNetworkUserData socialNetworkUserData,
                                  IServerQueryListener listener) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.socialNetworkUserData = socialNetworkUserData;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!InternetConnection.hasInternetConnectivity(context)) {
            return IServerQueryListener.CODE_NO_CONNECTION;
        }

        // Each profile value goes as one POST pair; the push id is taken from the Pushbots shared
        // instance at the moment of the request.
        List<Pair<String, String>> inputPOSTDataList = new ArrayList<>();
        inputPOSTDataList.add(new Pair<String, String>("first_name", socialNetworkUserData.getFirstName()));
        inputPOSTDataList.add(new Pair<String, String>("last_name", socialNetworkUserData.getLastName()));
        inputPOSTDataList.add(new Pair<String, String>("social_id", socialNetworkUserData.getId()));
        inputPOSTDataList.add(new Pair<String, String>("network", socialNetworkUserData.getSocialNetwork()));
        inputPOSTDataList.add(new Pair<String, String>("avatar", socialNetworkUserData.getPhoto()));
        inputPOSTDataList.add(new Pair<String, String>("email", socialNetworkUserData.getEmail()));
        inputPOSTDataList.add(new Pair<String, String>("phone", socialNetworkUserData.getPhone()));
        inputPOSTDataList.add(new Pair<String, String>("pushbot_id", Pushbots.sharedInstance().regID()));

        JSONObject wpRequestJson = null;
        try {
            // The path is appended directly to apiUrl, so a trailing slash on apiUrl would put a
            // double slash in the request path.
            wpRequestJson = new InternetHelper().getWpPostRequestJson(apiUrl + "/sj-api/social_network", inputPOSTDataList);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            message = "Превышен интервал ожидания сервера!";
            return IServerQueryListener.CODE_TIMEOUT;
        }
        // A null response becomes a server error with no message, so createMessage later supplies
        // the server-error text.
        if (wpRequestJson == null) {
            return IServerQueryListener.CODE_SERVER_ERROR;
        } else {
            try {
                // Read as a string and compared case-insensitively, so both a JSON boolean true
                // and the text TRUE count as success.
                String success = wpRequestJson.getString("success");
                if ("true".equalsIgnoreCase(success)) {
                    boolean isSaved = saveWpUserData(wpRequestJson);
                    // A success response lacking user_id or token fails inside saveWpUserData and
                    // is reported as a server error.
                    return (isSaved ? IServerQueryListener.CODE_ALL_RIGHT : IServerQueryListener.CODE_SERVER_ERROR);
                } else {
                    // A failure response must carry error.description; if either key is missing,
                    // the JSONException handler below returns CODE_SERVER_ERROR instead.
                    JSONObject error = wpRequestJson.getJSONObject("error");
                    message = error.getString("description");
                    return IServerQueryListener.CODE_OTHER_ERRORS;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return IServerQueryListener.CODE_SERVER_ERROR;
            }
        }
    }

    /**
     * Builds the signed-in user from the response id and token plus the profile that was sent,
     * marks it authenticated and saves it; any exception, including a missing key, yields false.
     */
    private boolean saveWpUserData(JSONObject wpRequestJson) {
        WPUserData userData = new WPUserData();
        try {
            userData.setId(wpRequestJson.getString("user_id"));
            userData.setToken(wpRequestJson.getString("token"));
            userData.setFirstName(socialNetworkUserData.getFirstName());
            userData.setLastName(socialNetworkUserData.getLastName());
            userData.setEmail(socialNetworkUserData.getEmail());
            userData.setPhone(socialNetworkUserData.getPhone());
            userData.setPhoto(socialNetworkUserData.getPhoto());
            userData.setAuth(true);
            userData.save(context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only no-connection and server-error codes get a default here. Timeout and other errors
     * arrive with the message doInBackground set, and any remaining code, success included, leaves
     * the message null.
     */
    private String createMessage(int errorCode) {
        String errorMessage = null;
        switch (errorCode) {
            case IServerQueryListener.CODE_NO_CONNECTION:
                errorMessage = "Не удалось подключиться к серверу. Проверьте интернет-соединение или повторите запрос позже.";
                break;
            case IServerQueryListener.CODE_SERVER_ERROR:
                errorMessage = "Ошибка сервера.";
                break;
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        if (listener != null) {
            if (message == null) {
                message = createMessage(errorCode);
            }
            // The listener gets no output object; the signed-in user exists only as the WPUserData
            // saved in doInBackground.
            listener.onQuery(errorCode, message, null);
        }
    }
}
