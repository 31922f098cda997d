/*
 * Runs one server request chosen by QueryType in the background while an optional progress dialog
 * is shown, then hands a code, a message and an output object to a listener. onPreExecute shows
 * the dialog unless setShowDialog(false) was called first. doInBackground checks connectivity and
 * the server parameters from MenuStore, builds a BabyAlbumQueries or ElectronServerQueries around
 * the incoming object and calls the method matching the type. onPostExecute closes the dialog and
 * replaces a missing code or message with defaults. execute runs the task on a shared thread pool
 * instead of AsyncTask's default executor.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.async_tasks.server_queries.BabyAlbumQueries;
import com.telvozo.sjmediamir.async_tasks.server_queries.ElectronServerQueries;
import com.telvozo.sjmediamir.async_tasks.server_queries.ServerQueries;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;

import java.util.concurrent.Executor;

public class AsyncServerQuery extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private Object incomingObject;
    private QueryType type;
    private IServerQueryListener listener;

    private AlertDialog alertDialog;
    private Object outputObject;
    /**
     * Read once in onPreExecute, so setShowDialog must be called before execute.
     */
    private boolean isShowDialog = true;
    private String errorMessage;

    public AsyncServerQuery(Context context, Object incomingObject, QueryType type, IServerQueryListener listener) {
        this.context = context;
        this.incomingObject = incomingObject;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isShowDialog){
            UserInterfaceHelper interfaceHelper = new UserInterfaceHelper(context);
            alertDialog = interfaceHelper.createProgressDialog(context.getString(R.string.please_wait),
                    context.getString(R.string.data_sending), false);
            alertDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // These early returns leave outputObject and errorMessage null, so the listener later gets
        // a localized text for the code and a null output object.
        if (!InternetConnection.hasInternetConnectivity(context)) {
            return IServerQueryListener.CODE_NO_CONNECTION;
        }
        MenuStore menuStore = MenuStore.getInstance(context);
        ServerParameters serverParameters = menuStore.getServerParameters();
        if (serverParameters == null) {
            return IServerQueryListener.CODE_SERVER_ERROR;
        }
        String apiUrl = serverParameters.getApiUrl();
        if (apiUrl == null) {
            return IServerQueryListener.CODE_SERVER_ERROR;
        }

        ServerQueries serverQueries = null;
        // Boxed so that a case setting no code stays null; onPostExecute maps null to
        // CODE_OTHER_ERRORS.
        Integer errorCode = null;
        // The user id is sent with the baby-album queries; the Electron queries ignore it.
        String userId = SummaryUserData.getInstance(context).getId();
        // The first four types go to BabyAlbumQueries with the user id; the last four go to
        // ElectronServerQueries, which take their input from the incoming object only.
        switch (type) {
            case SEND_PHOTO_INFO:
                serverQueries = new BabyAlbumQueries(context, apiUrl, incomingObject);
                errorCode = ((BabyAlbumQueries) serverQueries).sendPhotoInfo(userId);
                break;
            case ADD_CHILD:
                serverQueries = new BabyAlbumQueries(context, apiUrl, incomingObject);
                errorCode = ((BabyAlbumQueries) serverQueries).addChild(userId);
                break;
            case REMOVE_CHILD:
                serverQueries = new BabyAlbumQueries(context, apiUrl, incomingObject);
                errorCode = ((BabyAlbumQueries) serverQueries).removeChild(userId);
                break;
            case GET_ALL_CHILDREN:
                serverQueries = new BabyAlbumQueries(context, apiUrl, incomingObject);
                errorCode = ((BabyAlbumQueries) serverQueries).getAllChildren(userId);
                break;
            case REG_ACTIVATE:
                serverQueries = new ElectronServerQueries(context, apiUrl, incomingObject);
                errorCode = ((ElectronServerQueries) serverQueries).checkSmsCode();
                break;
            case GET_REMAINS:
                serverQueries = new ElectronServerQueries(context, apiUrl, incomingObject);
                errorCode = ((ElectronServerQueries) serverQueries).getRemains();
                break;
            case SEND_SWEET_TEA_ORDER_JSON:
                serverQueries = new ElectronServerQueries(context, apiUrl, incomingObject);
                errorCode = ((ElectronServerQueries) serverQueries).sendSweetTeaOrderJson();
                break;
            case GET_USER_GROUP:
                serverQueries = new ElectronServerQueries(context, apiUrl, incomingObject);
                errorCode = ((ElectronServerQueries) serverQueries).getUserGroup();
                break;
            default:
                break;
        }


        // Copied into fields because onPostExecute runs on the UI thread and has no access to the
        // local query object.
        outputObject = serverQueries.getOutputObject();
        errorMessage = serverQueries.getErrorMessage();
        return errorCode;
    }

    @Override
    protected void onPostExecute(Integer mCode) {
        super.onPostExecute(mCode);
        // Dismissed before the listener runs so the listener can show its own UI; isShowing skips
        // a dialog that is already closed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (listener != null) {
            if (mCode == null) {
                mCode = IServerQueryListener.CODE_OTHER_ERRORS;
            }
            String message = createErrorMessage(mCode);
            listener.onQuery(mCode, message, outputObject);
        }
    }

    /**
     * A message taken from the query object is kept as is; otherwise the code selects a string
     * resource. For CODE_ALL_RIGHT with no query message the result stays null, so a successful
     * call reaches the listener as (CODE_ALL_RIGHT, null, output).
     */
    private String createErrorMessage(int localErrorCode) {
        if (errorMessage == null) {

            switch (localErrorCode) {
                case IServerQueryListener.CODE_ALL_RIGHT:
                    break;
                case IServerQueryListener.CODE_NO_CONNECTION:
                    errorMessage = context.getString(R.string.error_no_internet_connection);
                    break;
                case IServerQueryListener.CODE_SERVER_ERROR:
                    errorMessage = context.getString(R.string.error_server_error);
                    break;
                default:
                    errorMessage = context.getString(R.string.error_unknown);
                    break;
            }
        }
        return errorMessage;
    }

    /**
     * Returns this so it can be chained between the constructor and execute.
     */
    public AsyncServerQuery setShowDialog(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
        return this;
    }

    /**
     * A no-argument call resolves to this method rather than AsyncTask's varargs execute, so the
     * task runs on the pool from ThreadPoolManager instead of the default serial executor.
     */
    public void execute() {
        Executor executor = ThreadPoolManager.getInstance().getThreadPoolExecutor();
        super.executeOnExecutor(executor);
    }

    /**
     * Every value needs a matching case in doInBackground's switch; the blank line separates the
     * baby-album queries from the Electron ones.
     */
    public enum QueryType {
        SEND_PHOTO_INFO,
        ADD_CHILD,
        REMOVE_CHILD,
        GET_ALL_CHILDREN,

        REG_ACTIVATE,
        GET_REMAINS,
        SEND_SWEET_TEA_ORDER_JSON,
        GET_USER_GROUP
    }
}
