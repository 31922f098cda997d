/*
 * Base class for server query classes: it holds the context, the API base URL and the input for a
 * single call. Subclass methods fill errorMessage and outputObject, and callers read them after
 * the call. makeGet and makePost join apiUrl with the endpoint and call InternetHelper. On a
 * timeout they set a generic timeout message and then rethrow the exception.
 */
package com.telvozo.sjmediamir.async_tasks.server_queries;

import android.content.Context;
import android.util.Pair;

import com.telvozo.sjmediamir.tools.internet.InternetHelper;

import java.io.File;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerQueries {
    protected Context context;
    protected String apiUrl;
    protected Object incomingObject;
    /**
     * This default text stays when a call fails without setting its own message.
     */
    protected String errorMessage = "Неизвестная ошибка";
    protected Object outputObject;

    public ServerQueries(Context context, String apiUrl, Object incomingObject) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.incomingObject = incomingObject;
    }

    protected JSONObject makePost(String endpoint, List<Pair<String, String>> params,
                               File file) throws ConnectTimeoutException {
        // Passes false for the orientation-change flag.
        return makePost(endpoint, params, file, false);
    }

    protected JSONObject makePost(String endpoint, List<Pair<String, String>> params,
                                  File file, boolean isFileOrientationChangeNeeded) throws ConnectTimeoutException {
        try {
            return new InternetHelper().getWpPostRequestJson(apiUrl + endpoint, params, file, isFileOrientationChangeNeeded);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            errorMessage = "Превышен интервал ожидания сервера!";
            throw e;
        }
    }

    /**
     * Returns null when the reply is null or is not valid JSON; the parse error is only logged, so
     * callers must treat null as a failure.
     */
    protected JSONObject makeGet(String endpoint, List<Pair<String, String>> params) throws ConnectTimeoutException {
        try {
            String response = new InternetHelper().getGetRequestContent(apiUrl + endpoint, params);
            if(response != null) {
                return new JSONObject(response);
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            errorMessage = "Превышен интервал ожидания сервера!";
            throw e;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Object getOutputObject() {
        return outputObject;
    }
}
