/*
 * Sends login and registration requests to the API under apiUrl as POST parameters and turns the
 * JSON reply into an IServerQueryListener result code. Both public methods follow the same path.
 * They build parameter pairs that include the Pushbots registration id and post them through
 * InternetHelper. A timeout or a null reply returns early. Otherwise the "success" field decides
 * between saving a WPUserData and copying the server's error description into errorMessage, which
 * the caller reads along with the code.
 */
package com.telvozo.sjmediamir.async_tasks.server_queries;

import android.content.Context;
import android.util.Pair;

import com.pushbots.push.Pushbots;
import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.user_data.WPUserData;
import com.telvozo.sjmediamir.tools.internet.InternetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class WordPressServerQueries extends ServerQueries {

    public WordPressServerQueries(Context context, String apiUrl, Object incomingObject) {
        super(context, apiUrl, incomingObject);
    }

    /**
     * Returns CODE_ALL_RIGHT, CODE_TIMEOUT, CODE_OTHER_ERRORS or CODE_SERVER_ERROR; for the middle
     * two the user-facing text is left in errorMessage.
     */
    public int auth(String login,
                    String password) {

        // Starting at CODE_SERVER_ERROR means a malformed reply or a failed save reports a server
        // error without an explicit assignment.
        int resultCode = IServerQueryListener.CODE_SERVER_ERROR;

        List<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("login", login));
        parameters.add(new Pair<>("password", password));
        parameters.add(new Pair<>("pushbot_id", Pushbots.sharedInstance().regID()));

        JSONObject wpRequestJson;
        try {
            wpRequestJson = new InternetHelper().getWpPostRequestJson(
                    apiUrl + "/sj-api/auth",
                    parameters);

            // A null reply counts as a server error, and errorMessage is left unchanged.
            if (wpRequestJson == null) {
                return resultCode;
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            // On a timeout the reply is never parsed, and a fixed message is set.
            errorMessage = "Превышен интервал ожидания сервера!";
            return IServerQueryListener.CODE_TIMEOUT;
        }

        try {
            // The value is read as text and compared case-insensitively, so "TRUE" also counts as
            // success; a missing field throws and ends as CODE_SERVER_ERROR.
            boolean isSuccess = "true".equalsIgnoreCase(wpRequestJson.getString("success"));

            if (isSuccess) {
                boolean isCorrect = saveAuthUserData(wpRequestJson);
                if (isCorrect) resultCode = IServerQueryListener.CODE_ALL_RIGHT;
            } else {
                // A failed reply must hold error.description; if it is absent, the JSONException
                // leaves CODE_SERVER_ERROR and the old errorMessage.
                errorMessage = wpRequestJson.getJSONObject("error").getString("description");
                resultCode = IServerQueryListener.CODE_OTHER_ERRORS;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultCode;
    }

    /**
     * The server reply supplies only the user id and token; the names, email and phone stored
     * locally come from these arguments. Every path assigns resultCode explicitly.
     */
    public int register(String login,
                        String password,
                        String firstName,
                        String lastName,
                        String phone,
                        String email) {

        int resultCode;

        List<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("first_name", firstName));
        parameters.add(new Pair<>("last_name", lastName));
        parameters.add(new Pair<>("login", login));
        parameters.add(new Pair<>("password", password));
        parameters.add(new Pair<>("email", email));
        parameters.add(new Pair<>("phone", phone));
        parameters.add(new Pair<>("pushbot_id", Pushbots.sharedInstance().regID()));

        JSONObject jsonObject;
        try {
            jsonObject = new InternetHelper().getWpPostRequestJson(
                    apiUrl + "/sj-api/reg",
                    parameters);
            if (jsonObject == null)
                return IServerQueryListener.CODE_SERVER_ERROR;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            // Unlike auth, the timeout text comes from a string resource, so context must be
            // valid.
            errorMessage = context.getString(R.string.error_timeout);
            return IServerQueryListener.CODE_TIMEOUT;
        }

        try {
            boolean isSuccess = "true".equalsIgnoreCase(jsonObject.getString("success"));
            if (isSuccess) {
                boolean isCorrect = saveRegisterUserData(jsonObject, firstName, lastName, email, phone);
                // A failed local save reports CODE_SERVER_ERROR even though the server accepted
                // the registration.
                resultCode = isCorrect ? IServerQueryListener.CODE_ALL_RIGHT : IServerQueryListener.CODE_SERVER_ERROR;
            } else {
                errorMessage = jsonObject.getJSONObject("error").getString("description");
                resultCode = IServerQueryListener.CODE_OTHER_ERRORS;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultCode = IServerQueryListener.CODE_SERVER_ERROR;
        }

        return resultCode;
    }

    /**
     * Any exception, including one thrown by save, yields false. A missing user_id or token stops
     * before save, so nothing is stored.
     */
    private boolean saveRegisterUserData(JSONObject wpRequestJson,
                                         String firstName,
                                         String lastName,
                                         String email,
                                         String phone){

        boolean isSaved = true;
        WPUserData wpUserData = new WPUserData();

        try {
            wpUserData.setId(wpRequestJson.getString("user_id"));
            wpUserData.setToken(wpRequestJson.getString("token"));
            wpUserData.setFirstName(firstName);
            wpUserData.setLastName(lastName);
            wpUserData.setEmail(email);
            wpUserData.setPhone(phone);
            wpUserData.setAuth(true);
            wpUserData.save(context);
        } catch ( Exception e){
            e.printStackTrace();
            isSaved = false;
        }

        return isSaved;
    }

    /**
     * user_id, first_name and token are required: if any is missing, getString throws, save is
     * skipped and the method returns false. last_name, email and phone use optString, so a missing
     * one is stored as an empty string. Only JSONException is caught here.
     */
    private boolean saveAuthUserData(JSONObject wpRequestJson) {

        boolean isSaved = true;
        WPUserData wpUserData = new WPUserData();

        try {
            wpUserData.setId(wpRequestJson.getString("user_id"));
            wpUserData.setFirstName(wpRequestJson.getString("first_name"));
            wpUserData.setToken(wpRequestJson.getString("token"));
            wpUserData.setLastName(wpRequestJson.optString("last_name"));
            wpUserData.setEmail(wpRequestJson.optString("email"));
            wpUserData.setPhone(wpRequestJson.optString("phone"));
            wpUserData.setAuth(true);
            wpUserData.save(context);
        } catch (JSONException e) {
            e.printStackTrace();
            isSaved = false;
        }

        return isSaved;

    }

}
