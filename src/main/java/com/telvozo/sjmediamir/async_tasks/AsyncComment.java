/*
 * Posts a comment, with an optional rating, to the comment endpoint on a background thread and
 * passes a result code and message to a listener on the UI thread. The request carries the post
 * id, the text and the token stored in SummaryUserData, and the JSON reply is mapped to listener
 * codes. Some failure paths set message in the background, so onPostExecute only fills it from
 * createMessage when it is still null.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.internet.InternetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncComment extends AsyncTask<Void, Void, Integer> {

    private IServerQueryListener listener;
    private Context context;

    private String message;

    private String apiUrl;
    private String postId;
    private String text;
    /**
     * Boxed so that null can mean no rating; the rating pair is then left out of the request.
     */
    private Integer rating;

    /**
     * Appended directly to apiUrl, so an apiUrl of base/api gives base/api/comment.
     */
    private static final String COMMENTS_ENDPOINT = "/comment";

    public AsyncComment(Context context, String apiUrl, String postId,
                        String text, Integer rating, IServerQueryListener listener) {

        this.context = context;
        this.apiUrl = apiUrl;
        this.postId = postId;
        this.text = text;
        this.rating = rating;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        int result;
        if (!InternetConnection.hasInternetConnectivity(context)) {
            result = IServerQueryListener.CODE_NO_CONNECTION;
        } else {
            List<Pair<String, String>> postPairs = new ArrayList<Pair<String, String>>();
            postPairs.add(new Pair<>("post_id", postId));
            postPairs.add(new Pair<>("text", text));
            // The token is read from the SummaryUserData singleton at run time and is not passed
            // in by the caller.
            postPairs.add(new Pair<>("token", SummaryUserData.getInstance(context).getToken()));
            if (rating != null) {
                postPairs.add(new Pair<>("rating", String.valueOf(rating)));
            }
            JSONObject queryResultJson;
            try{
                queryResultJson = new InternetHelper().getWpPostRequestJson(apiUrl + COMMENTS_ENDPOINT, postPairs);
            }
            catch (ConnectTimeoutException e){

                e.printStackTrace();
                // A timeout returns at once with its own message and CODE_TIMEOUT, which
                // createMessage has no case for.
                message = "Превышен интервал ожидания сервера!";
                return IServerQueryListener.CODE_TIMEOUT;

            }

            // A null reply counts as a server error.
            if (queryResultJson == null) {
                result = IServerQueryListener.CODE_SERVER_ERROR;
            } else {
                try {

                    // success is compared as text, so both a JSON true and the string "true" in
                    // any letter case count as success; a missing success key throws and ends in
                    // CODE_SERVER_ERROR.
                    if ("true".equalsIgnoreCase(queryResultJson.getString("success"))) {
                        result = IServerQueryListener.CODE_ALL_RIGHT;

                    } else {

                        JSONObject error = queryResultJson.getJSONObject("error");

                        // error_no 1 and 2 both map to CODE_INCORRECT_APP_KEY and 3 maps to
                        // CODE_INCORRECT_TOKEN. Any other number passes the server's description
                        // through as the message; for example, error_no 5 yields CODE_OTHER_ERRORS
                        // with that text.
                        switch (error.getInt("error_no")) {
                            case 1:
                            case 2:
                                result = IServerQueryListener.CODE_INCORRECT_APP_KEY;
                                break;

                            case 3:
                                result = IServerQueryListener.CODE_INCORRECT_TOKEN;
                                break;

                            default:
                                message = error.getString("description");
                                result = IServerQueryListener.CODE_OTHER_ERRORS;

                        }
                    }

                } catch (JSONException e) {
                    // Also reached when a failure reply lacks error, error_no or description.
                    e.printStackTrace();
                    result = IServerQueryListener.CODE_SERVER_ERROR;
                }
            }
        }
        return result;
    }


    /**
     * Covers only no-connection and server-error; other codes reach the listener with a null
     * message unless doInBackground set one.
     */
    private String createMessage(int result) {
        String message = null;
        switch (result) {
            case IServerQueryListener.CODE_NO_CONNECTION:
                message = "Не удалось подключиться к серверу. Проверьте интернет-соединение или повторите запрос позже.";
                break;
            case IServerQueryListener.CODE_SERVER_ERROR:
                message = "Ошибка сервера.";
                break;

        }
        return message;
    }


    /**
     * Runs on the UI thread; with no listener the result is dropped, and the third listener
     * argument is always null.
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
}
