/*
 * Logs a user in on a background thread and hands a result code and message to a listener on the
 * UI thread. The constructor copies the API URL, auth type and app key out of ServerParameters.
 * doInBackground then picks one of three login paths by authType: WordPressServerQueries,
 * ElectronServerQueries, or a GET request built here whose JSON reply, on success, is stored in
 * the TmcUserData singleton. The message field is filled first in the background from a query
 * object's error text, and only if it is still null does onPostExecute fill it from createMessage.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.telvozo.sjmediamir.async_tasks.server_queries.ElectronServerQueries;
import com.telvozo.sjmediamir.async_tasks.server_queries.ServerQueries;
import com.telvozo.sjmediamir.async_tasks.server_queries.WordPressServerQueries;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.internet.InternetHelper;
import com.telvozo.sjmediamir.tools.internet.UrlMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncAuthorization extends AsyncTask<Void, Void, Integer> {


    private IServerQueryListener listener;
    private Context context;

    /**
     * Set in doInBackground only by the two query-object paths; the URL path and the offline case
     * leave it null, so onPostExecute falls back to createMessage.
     */
    private String message;

    private String login;
    private String password;

    private String apiUrl;
    private String authType;
    private String appKey;

    public AsyncAuthorization(Context context, String login, String password, ServerParameters serverParameters,
                              IServerQueryListener listener){

        this.context = context;
        this.login = login;
        this.password = password;

        // serverParameters must be non-null; its values are read once here, so later changes to
        // that object do not reach this task.
        this.apiUrl = serverParameters.getApiUrl();
        this.authType = serverParameters.getAuthType();
        this.appKey = serverParameters.getAppKey();

        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        int result;
        // Offline returns CODE_NO_CONNECTION before any request, with no message, which
        // createMessage fills later.
        if (!InternetConnection.hasInternetConnectivity(context)) {

            result = IServerQueryListener.CODE_NO_CONNECTION;

        } else {

            // A null apiUrl is replaced by a fixed default in the field itself, so every login
            // path below, including authThroughUrlAddress, uses it.
            if (this.apiUrl == null){
                this.apiUrl = "http://server.example/api/json";
            }

            ServerQueries serverQuery = null;

            // A null authType makes this String switch throw NullPointerException; any value other
            // than the two cases goes to the URL-address login.
            switch (authType) {

                case "method_parameters":

                    serverQuery = new WordPressServerQueries(context,apiUrl, null);

                    result =  ((WordPressServerQueries)serverQuery).auth(this.login, this.password);
                    break;

                case "electron":

                    serverQuery = new ElectronServerQueries(context, apiUrl, null);

                    result =  ((ElectronServerQueries)serverQuery).auth(this.login, this.password, this.appKey);
                    break;

                default:

                    result =  authThroughUrlAddress();
                    break;
            }



            // serverQuery is still null on the default path, so no error text is copied there; a
            // null from getErrorMessage also leaves message for createMessage.
            if (serverQuery != null) {
                message = serverQuery.getErrorMessage();
            }
        }
        return result;
    }

    /**
     * Puts action, login and password into a GET URL and maps the JSON reply. error_code 0 gives
     * CODE_ALL_RIGHT and stores the user data, any other value gives CODE_INCORRECT_PAIR, and a
     * null body gives CODE_SERVER_ERROR. For example, error_code 0 with id "7" returns
     * CODE_ALL_RIGHT after saving user id 7.
     */
    private int authThroughUrlAddress() {
        List<Pair<String, String>> postPairs = new ArrayList<Pair<String, String>>();
        postPairs.add(new Pair<>("action", "auth"));
        postPairs.add(new Pair<>("login", this.login));
        postPairs.add(new Pair<>("password", this.password));
        String url = new UrlMaker(apiUrl).makeGetUrl(postPairs);

        String str = new InternetHelper().getUrlContent(url);
        if (str == null) {
            return IServerQueryListener.CODE_SERVER_ERROR;
        }
        int result;
        try {
            JSONObject jo = new JSONObject(str);
            int errorCode = jo.getInt("error_code");
            if (errorCode == 0) {
                result = IServerQueryListener.CODE_ALL_RIGHT;


                // If id, firm_dir or user_dir is missing, this throws and the catch turns
                // CODE_ALL_RIGHT into CODE_SERVER_ERROR; all three are read before any is stored,
                // so nothing is saved in that case.
                saveTmcUserData(jo);

            } else {
                result = IServerQueryListener.CODE_INCORRECT_PAIR;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Also reached when the body is not JSON, which shows as a server error, as a failed
            // download does.
            result = IServerQueryListener.CODE_SERVER_ERROR;
        }
        return result;
    }


    private void saveTmcUserData(JSONObject jo) throws JSONException {

        String id = jo.getString("id");
        String firmDir = jo.getString("firm_dir");
        String userDir = jo.getString("user_dir");
        saveTmcUserData(id, firmDir, userDir);
    }

    /**
     * Writes into the shared TmcUserData instance from context, and does so on the background
     * thread.
     */
    private void saveTmcUserData(String id, String firmDir, String userDir) {
        TmcUserData tmcUserData = TmcUserData.getInstance(context);
        tmcUserData.setUserId(id);
        tmcUserData.setFirmDirectory(firmDir);
        tmcUserData.setUserDirectory(userDir);
    }

    /**
     * Runs on the UI thread after doInBackground; with no listener the result is dropped, and the
     * listener's third argument is always null here.
     */
    @Override
    protected void onPostExecute(Integer result) {

        if (listener != null) {
            if (message == null) {
                message = createMessage(result);
            }
            listener.onQuery(result, message, null);
        }
    }

    /**
     * Returns null for codes without a case, including CODE_ALL_RIGHT, so a successful login
     * reaches the listener with a null message unless a query object set one.
     */
    private String createMessage(int result) {
        String message = null;
        switch (result) {
            case IServerQueryListener.CODE_INCORRECT_PAIR:
                message = "Неправильная пара \"логин-пароль\". Проверьте введенные данные.";
                break;
            case IServerQueryListener.CODE_NO_CONNECTION:
                message = "Не удалось подключиться к серверу. Проверьте интернет-соединение или повторите запрос позже.";
                break;
            case IServerQueryListener.CODE_SERVER_ERROR:
                message = "Ошибка сервера.";
                break;

        }
        return message;
    }
}
