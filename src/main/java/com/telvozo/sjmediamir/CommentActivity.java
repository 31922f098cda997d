/*
 * Sends a comment, with an optional rating, for the post named by the post_id extra. onCreate
 * needs server parameters with an API URL, otherwise it toasts and goes back. A user who is not
 * signed in is sent to the auth screen through a synthetic menu Item, and a cancelled auth closes
 * this screen through onActivityResult. onSendClick starts an AsyncComment with this activity as
 * listener, and onQuery maps the result code to a toast and either closing the screen or signing
 * in again.
 */
package com.telvozo.sjmediamir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.telvozo.sjmediamir.async_tasks.AsyncComment;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;

public class CommentActivity extends ActionBarActivity implements IServerQueryListener {

    /**
     * Tag for the auth launch; onActivityResult compares against it.
     */
    private static final int AUTH_REQUEST_CODE = 0;

    private EditText etMessage;
    private RatingBar ratingBar;

    /**
     * Stays null when the intent has no post_id extra, and is passed on to AsyncComment as it is.
     */
    private String postId;
    private ServerParameters serverParameters;
    private Toaster toaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        etMessage = (EditText) findViewById(R.id.message);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        toaster = new Toaster(this);

        serverParameters = MenuStore.getInstance(this).getServerParameters();

        // Needs both the parameters and an API URL; without either, commenting is impossible and
        // the screen closes.
        if (serverParameters != null && serverParameters.getApiUrl() != null) {
            // Does not return early: the rest of setup still runs, so the form is ready when the
            // user comes back from auth.
            if (!isAuthorized()) {
                goToAuth();
            }

            // The rating bar is shown only when the server parameters allow rating; otherwise it
            // keeps its visibility from the layout.
            if (serverParameters.isRating()) {
                ratingBar.setVisibility(View.VISIBLE);
            }

            Intent intent = getIntent();

            if (intent != null) {
                postId = intent.getStringExtra("post_id");
            }
        } else {
            toaster.toastLong(getString(R.string.error_cant_comment));
            onBackPressed();
        }
    }

    private boolean isAuthorized() {
        return SummaryUserData.getInstance(this).isAuth();
    }

    /**
     * Builds a throwaway menu Item of the auth type and runs it through OnClickHelper with
     * AUTH_REQUEST_CODE, so the result comes back to onActivityResult.
     */
    private void goToAuth() {
        Item item = new Item();
        item.setTitle("Авторизация");
        // authorization item type
        item.setType(Item.TYPE_AUTH);
        item.setFileName("auth_activity.xml");

        new OnClickHelper(this, item).setRequestCode(AUTH_REQUEST_CODE).doListenerActions();

        Toast.makeText(this, getString(R.string.error_must_auth), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK from auth, such as the user backing out, also leaves
        // this screen, since it cannot comment without auth.
        if (requestCode == AUTH_REQUEST_CODE && resultCode != RESULT_OK) {
            onBackPressed();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSendClick(View v) {
        String message = etMessage.getText().toString();

        if (message.length() == 0) {
            toaster.toastLong("Введите сообщение.");
        } else {
            // The rating is the bar's progress only when rating is enabled, otherwise null. For
            // example, with rating disabled, null is sent whatever the hidden bar holds.
            AsyncComment asyncComment = new AsyncComment(this, serverParameters.getApiUrl(),
                    postId,
                    message,
                    serverParameters.isRating() ?
                            ratingBar.getProgress() :
                            null, this);
            asyncComment.execute();
        }
    }

    @Override
    public void onQuery(int code, String message, Object obj) {
        switch (code) {
            // success
            case CODE_ALL_RIGHT:
                toaster.toastLong("Успешно отправлено.");
                onBackPressed();
                break;

            // authorization is no longer valid
            case CODE_INCORRECT_TOKEN:
                toaster.toastLong("Вы должны авторизироваться заново.");
                goToAuth();
                break;

            // action not supported
            case CODE_INCORRECT_APP_KEY:
                toaster.toastLong("Данное приложение не поддерживает выбранное действие.");
                onBackPressed();
                break;

            default:
                toaster.toastLong(message);
                break;
        }
    }

    public void onLogoutClick(View v) {
        SummaryUserData.getInstance(this).logout();
        // Logging out leaves the screen needing auth, so the auth flow starts at once.
        goToAuth();
    }
}
