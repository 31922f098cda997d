package com.telvozo.sjmediamir.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.Toaster;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * Reposts to the user's VK wall, signing in to VK first when needed. Opened for an item of type
 * 16 (repost) it posts the item's title with its link and closes; screens that extend it repost
 * on request (HtmlActivity, from the page's script).
 */
public class VkSdkActivity extends ActionBarActivity {

    /**
     * Set only when the screen is opened for a repost item. It then closes itself after a failure,
     * after a successful post, or when the dialog that follows the post is dismissed.
     */
    private boolean isRepostScreen = false;
    /**
     * The repost waiting for sign-in. loginCallback clears it on both result and error, so a later
     * login does not post again.
     */
    private Runnable repostAfterLogin;
    private Toaster toaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toaster = new Toaster(this);

        Item item = getItemByIntent();
        if (item != null && item.getType() == Item.TYPE_REPOST) {
            isRepostScreen = true;
            setContentView(R.layout.activity_repost);
            // A push message gives the link as the file name, a menu item as its url.
            String url = item.getFileName() != null ? item.getFileName() : item.getUrl();
            repostAndInvite(url, item.getTitle(), null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk handles results from its own login screen and returns false for any other result,
        // which goes to the base class.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, loginCallback)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private VKCallback<VKAccessToken> loginCallback = new VKCallback<VKAccessToken>() {
        @Override
        public void onResult(VKAccessToken res) {
            // Taken and cleared before running, so a repeated login result cannot post twice.
            Runnable repost = repostAfterLogin;
            repostAfterLogin = null;
            if (repost != null) {
                repost.run();
            }
        }

        @Override
        public void onError(VKError error) {
            repostAfterLogin = null;
            onRepostFailed();
        }
    };

    /**
     * Posts message with the link url on the user's wall. When dialogTitle or dialogMessage is
     * given, a dialog with them follows the post, and with groupIds it invites the user to join
     * those VK groups. May be called from the page's script thread.
     */
    public void repostAndInvite(final String url, final String message, final String dialogTitle,
                                final String dialogMessage, final String... groupIds) {
        // Posted to the UI thread because the page's script calls from its own thread.
        // repostAfterLogin and login are handled only there.
        runOnUiThread(() -> {
            Runnable repost = () -> post(url, message, dialogTitle, dialogMessage, groupIds);
            if (VKAccessToken.currentToken() != null) {
                repost.run();
            } else {
                repostAfterLogin = repost;
                // Asks for the wall right, needed to post, and the groups right, needed to join
                // groups from the invitation.
                VKSdk.login(this, "wall", "groups");
            }
        });
    }

    private void post(String url, String message, final String dialogTitle, final String dialogMessage,
                      final String... groupIds) {
        VKParameters parameters = new VKParameters();
        parameters.put("message", message);
        // The link goes in as the post's attachment and message as its text.
        parameters.put("attachments", url);
        new VKRequest("wall.post", parameters).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                toaster.toastLong(R.string.message_is_reposted);
                // Without dialog text, a repost screen closes right after posting. With dialog
                // text, it closes when the dialog is dismissed.
                if (dialogTitle != null || dialogMessage != null) {
                    showInvitation(dialogTitle, dialogMessage, groupIds);
                } else if (isRepostScreen) {
                    finish();
                }
            }

            @Override
            public void onError(VKError error) {
                onRepostFailed();
            }
        });
    }

    private void showInvitation(String dialogTitle, String dialogMessage, final String... groupIds) {
        // The post's answer can arrive while the screen is closing; no dialog is shown then.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setOnDismissListener(dialog -> {
                    if (isRepostScreen) {
                        finish();
                    }
                });
        // With no groups there is a plain OK button. With groups, Yes joins all of them and No
        // only dismisses.
        if (groupIds.length == 0) {
            builder.setPositiveButton(R.string.ok, null);
        } else {
            builder.setPositiveButton(R.string.yes, (dialog, which) -> joinGroups(groupIds))
                    .setNegativeButton(R.string.no, null);
        }
        builder.show();
    }

    private void joinGroups(String... groupIds) {
        for (String groupId : groupIds) {
            // Null ids are skipped. Each group is joined by its own request, so every failure
            // shows its own toast.
            if (groupId != null) {
                VKParameters parameters = new VKParameters();
                parameters.put("group_id", groupId);
                new VKRequest("groups.join", parameters).executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onError(VKError error) {
                        toaster.toastLong(R.string.error);
                    }
                });
            }
        }
    }

    private void onRepostFailed() {
        toaster.toastLong(R.string.error);
        if (isRepostScreen) {
            finish();
        }
    }
}
