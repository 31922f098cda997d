/*
 * Registers a new user account on a server in the background and hands a result code, a message
 * and an output object to a listener. The constructor copies the API URL, auth type and app key
 * out of ServerParameters. doInBackground picks the query class by the auth type, runs its
 * register call and keeps its output object and error message. onPostExecute prefers the query's
 * own message and falls back to a fixed text chosen by the code.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvozo.sjmediamir.async_tasks.server_queries.ElectronServerQueries;
import com.telvozo.sjmediamir.async_tasks.server_queries.ServerQueries;
import com.telvozo.sjmediamir.async_tasks.server_queries.WordPressServerQueries;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;

public class AsyncRegistration extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private String apiUrl;
    private String regType;
    private String appKey;
    private String firstName;
    private String lastName;
    private String login;
    private String password;
    private String email;
    private String phone;
    private IServerQueryListener listener;
    /**
     * Written only in doInBackground and read in onPostExecute, which AsyncTask runs strictly
     * after it.
     */
    private Object outputObject;
    private String message;

    public AsyncRegistration(Context context, ServerParameters serverParameters, String firstName, String lastName, String login,
                             String password, String email, String phone, IServerQueryListener listener) {
        this.context = context;
        this.listener = listener;
        apiUrl = serverParameters.getApiUrl();
        regType = serverParameters.getAuthType();
        appKey = serverParameters.getAppKey();
        this.firstName = firstName;
        this.lastName = lastName;
        this.login = login;
        this.password = password;
        this.email = email;
        this.phone = phone;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!InternetConnection.hasInternetConnectivity(context)) {
            return IServerQueryListener.CODE_NO_CONNECTION;
        } else {

            ServerQueries serverQueries = null;
            // Kept when the auth type matches neither case: serverQueries then stays null, no
            // output or message is taken, and the listener receives the unknown-error text.
            int returned = IServerQueryListener.CODE_OTHER_ERRORS;
            switch (regType) {
                case "method_parameters":
                    serverQueries = new WordPressServerQueries(context, apiUrl, null);
                    returned = ((WordPressServerQueries) serverQueries)
                            .register(login, password, firstName, lastName, phone, email);
                    break;
                case "electron":
                    serverQueries = new ElectronServerQueries(context, apiUrl, null);
                    // Only this variant sends the app key; the other register call takes the same
                    // user fields without it.
                    returned = ((ElectronServerQueries) serverQueries)
                            .register(login, password, firstName, lastName, phone, email, appKey);
                    break;
            }
            if (serverQueries != null) {
                outputObject = serverQueries.getOutputObject();
                message = serverQueries.getErrorMessage();
            }
            return returned;
        }
    }

    /**
     * Only no-connection and server-error codes have their own texts; every other code, success
     * included, falls to the unknown-error text.
     */
    private String createMessage(int code) {
        String errorMessage = null;
        switch (code) {
            case IServerQueryListener.CODE_NO_CONNECTION:
                errorMessage = "Не удалось подключиться к серверу. Проверьте интернет-соединение или повторите запрос позже.";
                break;
            case IServerQueryListener.CODE_SERVER_ERROR:
                errorMessage = "Ошибка сервера.";
                break;
            default:
                errorMessage = "Неизвестная ошибка.";
                break;
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        if (listener != null) {
            // A message already taken from the query object wins over the default text for the
            // code.
            if (message == null) {
                message = createMessage(errorCode);
            }
            listener.onQuery(errorCode, message, outputObject);
        }
    }
}
