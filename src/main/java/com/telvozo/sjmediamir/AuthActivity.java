/*
 * Runs the login screen: a user who is already authenticated is sent straight to the main menu,
 * and any other user gets the login views. Two configuration files are refreshed in the
 * background. The result for server.xml arrives in onFileUpdate, which stores the server
 * parameters and reveals the registration and social buttons. The result for auth_activity.xml is
 * applied by a lambda that styles the views. A password login goes from AsyncAuthorization to
 * onQuery, then to the main.xml refresh, then to onMenuUpdate and into MainActivity. A VK or
 * Facebook login returns through onActivityResult, and its profile is then sent to the server by
 * sendUserData. Both login paths depend on serverParameters, and the wait dialog field is shared
 * by whichever request is running.
 */
package com.telvozo.sjmediamir;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.telvozo.sjmediamir.async_tasks.AsyncAuthorization;
import com.telvozo.sjmediamir.async_tasks.AsyncSocialNetworkAuth;
import com.telvozo.sjmediamir.async_tasks.AsyncUpdateFile;
import com.telvozo.sjmediamir.async_tasks.AsyncUpdateMenuXmlFile;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.listeners.IMenuXmlUpdateListener;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.models.ui_control.ActivityUiControl;
import com.telvozo.sjmediamir.models.user_data.SocialNetworkUserData;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.services.SweetTeaPasswordChange;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.TitledEditText;
import com.telvozo.sjmediamir.ui.UpdatedImage;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;
import com.telvozo.sjmediamir.ui.buttons.ItemButton;
import com.telvozo.sjmediamir.ui.buttons.ItemTextButton;
import com.telvozo.sjmediamir.ui.buttons.UpdatedImageButton;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * Acts as its own listener for three callbacks. These are the login query result, the main menu
 * refresh and the server.xml refresh; the auth_activity.xml refresh uses a separate lambda
 * instead.
 */
public class AuthActivity extends ActionBarActivity implements IServerQueryListener, IMenuXmlUpdateListener, IFileUpdateListener {

    /**
     * Passed to OnClickHelper when registration is opened, so that onActivityResult can recognise
     * the returning registration result by this code.
     */
    private static final int REGISTRATION_REQUEST_CODE = 0;

    private TitledEditText loginField;
    private TitledEditText passwordField;
    private ItemButton btnEnter;
    private ItemButton btnRegistration;
    private ItemButton btnActivationCode;
    private UpdatedImageButton btnVk;
    private UpdatedImageButton btnFb;
    private ItemTextButton passwordChangeTextButton;

    /**
     * Stays null until onFileUpdate reads it from MenuStore. Password login passes it on, and
     * sendUserData takes its API url.
     */
    private ServerParameters serverParameters;

    /**
     * Created only when the Facebook button is tapped. While it is null, onActivityResult does not
     * offer results to the Facebook SDK.
     */
    private CallbackManager callbackManager;

    /**
     * Holds the most recently shown wait dialog only; each showAuthAlertDialog call replaces the
     * reference, and cancelAuthAlertDialog closes that one.
     */
    private AlertDialog authAlertDialog;

    private Toaster toaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);

        toaster = new Toaster(this);

        SummaryUserData summaryUserData = SummaryUserData.getInstance(this);

        // goToMainMenu calls finish() inside onCreate. Android then skips onStart and onResume, so
        // the view fields left unbound here are never read by checkActivationButtonVisibility.
        if (summaryUserData.isAuth()) {
            goToMainMenu();
        } else {
            removeSlidingMenu();

            loginField = (TitledEditText) findViewById(R.id.login);
            passwordField = (TitledEditText) findViewById(R.id.password);
            btnEnter = (ItemButton) findViewById(R.id.enter_button);
            btnRegistration = (ItemButton) findViewById(R.id.btn_registration);
            btnActivationCode = (ItemButton) findViewById(R.id.activation_code_button);
            btnVk = (UpdatedImageButton) findViewById(R.id.btn_vk);
            btnFb = (UpdatedImageButton) findViewById(R.id.btn_fb);
            passwordChangeTextButton = (ItemTextButton) findViewById(R.id.password_change_button);

            // Both file refreshes run asynchronously, and this code fixes no order between this
            // callback and the layout callback.
            AsyncUpdateFile asyncUpdateFile = new AsyncUpdateFile(this, "xml", "server.xml",
                    this);
            asyncUpdateFile.execute();

            applyXmlSettings();
        }
    }

    /**
     * Builds a listener that parses the refreshed layout file, applies its background and action
     * bar setting, and configures each view from the parsed lists.
     */
    private void applyXmlSettings() {
        IFileUpdateListener applyXmlSettings = (dirName, fileName, date) -> {
            XmlReader xmlReader = new XmlReader(AuthActivity.this);
            ActivityUiControl activityUiControl = xmlReader.getActivityUiStructure(fileName);

            setBackground(activityUiControl.getBackground());

            // The action bar is only ever hidden here and never shown again.
            if (!activityUiControl.getShowActionBar()) {
                hideActionBar();
            }


            // The login and password fields are matched against the fields list, and the four item
            // buttons against the buttons list. Both social buttons are matched against the social
            // list without being given an id here.
            loginField.setId("login");
            loginField.findAndConfigure(activityUiControl.getFieldsList());

            passwordField.setId("password");
            passwordField.findAndConfigure(activityUiControl.getFieldsList());

            btnEnter.setButtonId("enter");
            btnEnter.findAndConfigure(activityUiControl.getButtonsList());

            btnRegistration.setButtonId("reg");
            btnRegistration.findAndConfigure(activityUiControl.getButtonsList());

            btnActivationCode.setButtonId("reg_activate");
            btnActivationCode.findAndConfigure(activityUiControl.getButtonsList());

            passwordChangeTextButton.setButtonId("password_change");
            passwordChangeTextButton.findAndConfigure(activityUiControl.getButtonsList());

            btnVk.findAndConfigure(activityUiControl.getSocialNetButtonsList());
            btnFb.findAndConfigure(activityUiControl.getSocialNetButtonsList());

            // Run again after configuration, so the activation button's visibility follows the
            // stored need-to-activate flag whatever the layout step left.
            checkActivationButtonVisibility();
        };

        AsyncUpdateFile asyncUpdateFile = new AsyncUpdateFile(this, "xml",
                "auth_activity.xml", applyXmlSettings);
        asyncUpdateFile.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so a flag that changed while another screen was in front is
        // reflected here.
        checkActivationButtonVisibility();
    }

    private void checkActivationButtonVisibility() {
        Boolean needToActivate = SummaryUserData.getInstance(this).isNeedToActivate();
        btnActivationCode.setVisibility(needToActivate ? View.VISIBLE : View.GONE);
    }

    /**
     * The passed directory, name and date are ignored. The parameters are read from MenuStore
     * instead, and the buttons are only ever made visible here, never hidden.
     */
    @Override
    public void onFileUpdate(String dirName, String fileName, Date date) {
        MenuStore menuStore = MenuStore.getInstance(this);
        serverParameters = menuStore.getServerParameters();

        // Login needs an API url. Without one the user is told that authorisation is impossible
        // and the screen is left through onBackPressed.
        if (serverParameters != null && serverParameters.getApiUrl() != null) {
            if (serverParameters.isReg()) {
                btnRegistration.setVisibility(View.VISIBLE);
            }

            if (serverParameters.isSocialNetworkVk()) {
                btnVk.setVisibility(View.VISIBLE);
            }

            if (serverParameters.isSocialNetworkFb()) {
                btnFb.setVisibility(View.VISIBLE);
            }
        } else {
            toaster.toastLong(R.string.error_cant_auth);
            onBackPressed();
        }

    }

    /**
     * Skipped while the activity is finishing, because a dialog cannot be attached to a window
     * that is going away. The dialog is not cancelable, so the user cannot dismiss it while a
     * request runs.
     */
    private void showAuthAlertDialog(String message) {
        if (!this.isFinishing()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.please_wait))
                    .setMessage(message)
                    .setCancelable(false);

            authAlertDialog = alertBuilder.create();
            authAlertDialog.show();
        }
    }

    private void cancelAuthAlertDialog() {
        // Several failure paths can close a dialog that was never opened, such as a VK error,
        // hence the null check.
        if (this.authAlertDialog != null) {
            this.authAlertDialog.cancel();
        }
    }

    /**
     * The login is checked before the password. For example, login "a" with an empty password
     * shows only the password prompt and sends nothing. When both are filled in, a wait dialog
     * opens and the result comes back through onQuery.
     */
    public void onEnterButtonClick(View view) {
        String login = loginField.getText().toString();
        String password = passwordField.getText().toString();

        if (login.length() == 0) {
            toaster.toastLong("Введите логин");
        } else if (password.length() == 0) {
            toaster.toastLong("Введите пароль");
        } else {
            showAuthAlertDialog("Идет запрос данных с сервера.");

            AsyncAuthorization asyncAuthorization = new AsyncAuthorization(this, login, password, this.serverParameters, this);
            asyncAuthorization.execute();
        }
    }

    /**
     * Describes the registration screen as a menu item backed by reg_activity.xml. The helper is
     * given the registration request code, so that the result can be matched in onActivityResult.
     */
    public void onRegistrationButtonClick(View view) {
        Item item = new Item();

        item.setTitle(getString(R.string.registration));
        item.setType(Item.TYPE_REGISTRATION);
        item.setFileName("reg_activity.xml");

        new OnClickHelper(this, item)
                .setRequestCode(REGISTRATION_REQUEST_CODE)
                .doListenerActions();
    }

    @Override
    public void onQuery(int code, String message, Object outputObject) {
        // The first wait dialog is closed whatever the outcome.
        cancelAuthAlertDialog();

        switch (code) {
            case CODE_ALL_RIGHT:
                // On success the main menu file is refreshed before leaving, and a second wait
                // dialog stays open until onMenuUpdate closes it.
                AsyncUpdateMenuXmlFile asyncUpdateMenuXmlFile = new AsyncUpdateMenuXmlFile(this, "main.xml", this);
                asyncUpdateMenuXmlFile.execute();
                showAuthAlertDialog("Идет загрузка данных.");
                break;
            default:
                // A failure keeps the user on this screen and shows the server's message, or a
                // generic error when the server sent none.
                if (message != null) {
                    toaster.toastLong(message);
                } else {
                    toaster.toastLong(R.string.error_unknown);
                }
                break;
        }
    }

    @Override
    public void onMenuUpdate(Menu menu) {
        cancelAuthAlertDialog();

        // Even when the menu could not be loaded, the user is told and still taken to the main
        // menu.
        if (menu == null) {
            toaster.toastLong("Не удалось загрузить данные. Попробуйте повторить запрос позже.");
        }

        goToMainMenu();
    }

    @Override
    public void onMenuUpdateProgress(int percentage) {
        //не используется
    }

    /**
     * Toggles every button under the content root. It is disabled when a social login starts and
     * re-enabled on failure, in the sendUserData callback and for activity results that neither
     * SDK claims.
     */
    private void setAllButtonsClickable(boolean isClickable) {
        UserInterfaceHelper userInterfaceHelper = new UserInterfaceHelper(this);

        userInterfaceHelper.setAllButtonsClickable((ViewGroup) findViewById(android.R.id.content), isClickable);
    }

    public void onVkButtonClick(View view) {
        setAllButtonsClickable(false);
        // Requests the notify and email scopes. The outcome comes back through onActivityResult
        // into accessTokenVKCallback.
        VKSdk.login(this, "notify", "email");
    }

    public void onFacebookButtonClick(View view) {
        setAllButtonsClickable(false);

        LoginManager loginManager = LoginManager.getInstance();
        // A fresh CallbackManager is made on each tap, and onActivityResult offers Facebook
        // results to it.
        callbackManager = CallbackManager.Factory.create();
        Collection<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");

        loginManager.logInWithReadPermissions(this, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are offered to the VK SDK first, then to Facebook, and only then handled as
        // ordinary results. When the VK SDK claims a result, nothing else in this method runs, and
        // its callback decides between success and failure.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, accessTokenVKCallback)) {
            if (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data)) {
                // Any result other than RESULT_OK, such as a cancelled login, is treated as a
                // failed login.
                if (resultCode != RESULT_OK) {
                    onLoginFailed();
                } else {
                    showAuthAlertDialog("Идет попытка войти в приложение через социальную сеть \"Facebook\".");

                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                            (object, response) -> {
                                // A profile is sent only when Graph returns an object and no
                                // error. In any other case the wait dialog is closed and the login
                                // fails.
                                if (object != null & response.getError() == null) {
                                    SocialNetworkUserData socialNetworkUserData = new SocialNetworkUserData();

                                    try {
                                        // The id and first_name fields are required, and getString
                                        // throws JSONException when either is missing, which fails
                                        // the login. last_name and email are read with optString,
                                        // which gives an empty string when they are absent.
                                        socialNetworkUserData.setId(object.getString("id"));
                                        socialNetworkUserData.setFirstName(object.getString("first_name"));
                                        socialNetworkUserData.setLastName(object.optString("last_name"));
                                        socialNetworkUserData.setEmail(object.optString("email"));
                                        // The photo url is nested under picture.data.url and stays
                                        // null when any level is missing.
                                        socialNetworkUserData.setPhoto(getFacebookPhotoUrl(object));
                                        socialNetworkUserData.setSocialNetwork("fb");
                                        socialNetworkUserData.setAuth(true);

                                        sendUserData(socialNetworkUserData);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        onLoginFailed();
                                    }
                                } else {
                                    onLoginFailed();
                                }
                            });

                    Bundle parameters = new Bundle();
                    // Lists the profile fields Graph must return. Without picture and email here,
                    // the photo and email lookups above would find nothing.
                    parameters.putString("fields", "id,first_name,last_name,picture,email");
                    request.setParameters(parameters);

                    request.executeAsync();
                }
            } else {
                // Reached for results that neither SDK claims. A successful registration passes
                // RESULT_OK up to the caller and opens the main menu. The buttons are re-enabled
                // in every case.
                if (requestCode == REGISTRATION_REQUEST_CODE && resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    goToMainMenu();
                }

                setAllButtonsClickable(true);
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Copies every extra this screen was started with, then sets file_name afterwards, so the menu
     * file always wins. For example, incoming extras with file_name "x.xml" reach MainActivity as
     * "main.xml". finish() removes the login screen from the back stack.
     */
    private void goToMainMenu() {
        Intent intent = new Intent(AuthActivity.this, MainActivity.class);
        Intent previousIntent = getIntent();
        if (previousIntent != null && previousIntent.getExtras() != null) {
            intent.putExtras(previousIntent.getExtras());
        }

        intent.putExtra("file_name", "main.xml");
        startActivity(intent);
        finish();
    }


    /**
     * Returns null instead of throwing when the picture data is incomplete, so a missing photo
     * never fails the login.
     */
    private String getFacebookPhotoUrl(JSONObject object) {
        String photoUrl = null;

        try {
            photoUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return photoUrl;
    }

    /**
     * Receives the VK login outcome. With a token, it requests the user's profile with the extra
     * photo_50 field and passes the token and the raw JSON to onVkLoginSuccess.
     */
    private VKCallback<VKAccessToken> accessTokenVKCallback = new VKCallback<VKAccessToken>() {
        @Override
        public void onResult(VKAccessToken res) {
            VKRequest vkRequest = VKApi.users().get();
            VKParameters vkParameters = new VKParameters();
            vkParameters.put("fields", "photo_50");
            vkRequest.addExtraParameters(vkParameters);
            vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);

                    AuthActivity.this.onVkLoginSuccess(res, response.json);
                }

                @Override
                public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                    super.attemptFailed(request, attemptNumber, totalAttempts);
                    onLoginFailed();
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    onLoginFailed();
                }
            });
        }

        // A failed or cancelled VK login reports a failure straight away, without any profile
        // request.
        @Override
        public void onError(VKError error) {
            onLoginFailed();
        }
    };

    private void onVkLoginSuccess(VKAccessToken userInfo, JSONObject additionalInfo) {
        SocialNetworkUserData socialNetworkUserData = createVkUserData(userInfo, additionalInfo);

        if (socialNetworkUserData != null) {
            sendUserData(socialNetworkUserData);
        } else {
            onLoginFailed();
        }
    }

    /**
     * Returns null when the token carries no user id, or when the response lacks a first entry
     * with first_name. The email comes from the token rather than the profile. The last name and
     * photo come through optString, giving an empty string when absent.
     */
    private SocialNetworkUserData createVkUserData(VKAccessToken userInfo, JSONObject additionalInfo) {
        SocialNetworkUserData socialNetworkUserData;
        String userId = userInfo.userId;

        if (userId == null) {
            socialNetworkUserData = null;
        } else {
            socialNetworkUserData = new SocialNetworkUserData();
            socialNetworkUserData.setSocialNetwork("vk");
            socialNetworkUserData.setId(userId);

            JSONObject jsonObject;
            try {
                // Only the first element of the response array is read, expecting a shape such as
                // {"response":[{"first_name":"A","last_name":"B","photo_50":"..."}]}.
                jsonObject = additionalInfo.getJSONArray("response").getJSONObject(0);
                socialNetworkUserData.setFirstName(jsonObject.getString("first_name"));
            } catch (JSONException e) {
                return null;
            }

            socialNetworkUserData.setEmail(userInfo.email);
            socialNetworkUserData.setLastName(jsonObject.optString("last_name"));
            socialNetworkUserData.setPhoto(jsonObject.optString("photo_50"));
            socialNetworkUserData.setAuth(true);
        }

        return socialNetworkUserData;
    }

    private void sendUserData(SocialNetworkUserData socialNetworkUserData) {
        // Posts the profile to the API url taken from serverParameters. The callback closes the
        // wait dialog and re-enables the buttons whatever the outcome. On success it passes
        // RESULT_OK up before opening the main menu; otherwise it shows the server's message or a
        // generic error.
        new AsyncSocialNetworkAuth(this, serverParameters.getApiUrl(), socialNetworkUserData, (code, message, outputObject) -> {
            cancelAuthAlertDialog();
            setAllButtonsClickable(true);

            if (code == CODE_ALL_RIGHT) {
                setResult(RESULT_OK);
                AuthActivity.this.goToMainMenu();
            } else {
                toaster.toastLong(message == null ? getString(R.string.error_unknown) : message);
            }
        }).execute();
    }

    /**
     * The wait dialog is closed and the buttons are re-enabled after every failure so the user can
     * try again.
     */
    private void onLoginFailed() {
        cancelAuthAlertDialog();
        toaster.toastLong("Ошибка авторизации");
        setAllButtonsClickable(true);
    }

    public void onActivationButtonClick(View view) {
        // Activation is handled by the dialog in RegistrationActivity, opened on this screen.
        RegistrationActivity.showSmsAlertDialog(this);
    }

    /**
     * A null file name leaves the layout's own background untouched.
     */
    private void setBackground(String backgroundFileName) {
        if (backgroundFileName != null) {
            UpdatedImage updatedImage = new UpdatedImage(this);
            updatedImage.setUpdatedImageListener(new UpdatedImage.UpdatedImageListener() {
                @Override
                public void onSetImage() {
                    //ставим background после загрузки картинки из файла в getBitmap
                }

                @Override
                public void onGetBitmap(Bitmap bitmap) {
                    // The root layout background changes only when a bitmap was actually decoded.
                    // cleanImage runs either way once the callback has fired.
                    if (bitmap != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

                        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
                        rootLayout.setBackground(bitmapDrawable);
                    }

                    updatedImage.cleanImage();
                }
            });

            updatedImage.setImageBitmapFromFile(backgroundFileName);
        }
    }

    /**
     * Asks for a phone number in a dialog. The field accepts digits only and holds at most ten
     * characters.
     */
    public void onPasswordChangeTextClick(View view) {
        EditText inputPhoneNumber = new EditText(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        inputPhoneNumber.setLayoutParams(lp);
        inputPhoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        inputPhoneNumber.setHint(R.string.enter_phone_number_hint);

        AlertDialog.Builder passwordChangeRequestDialogBuilder = new AlertDialog.Builder(this)
                .setView(inputPhoneNumber)
                .setMessage(R.string.enter_phone_number)
                .setNeutralButton(R.string.change_password_button_text, null);

        final AlertDialog passwordChangeRequestDialog = passwordChangeRequestDialogBuilder.create();

        // the click listener is set after showing so the dialog stays open on invalid input
        passwordChangeRequestDialog.setOnShowListener((dialog) ->
        {
            Button changePasswordButton = passwordChangeRequestDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            changePasswordButton.setOnClickListener((clickedView) ->
            {
                String phoneNumber = inputPhoneNumber.getText().toString();

                // Anything shorter than ten digits keeps the dialog open with an error. For
                // example, "123456789" is rejected while "1234567890" is sent.
                if (phoneNumber.length() < 10) {
                    toaster.toastLong(R.string.incorrect_phone_number);
                } else {
                    // On success the dialog closes and the text returned for the SMS is shown; on
                    // error the exception's message is shown. The subscription is handed to
                    // addSubscription.
                    Subscription subscription = SweetTeaPasswordChange
                            .sendPasswordChangeRequest(phoneNumber)
                            .subscribe((smsText) -> {
                                        passwordChangeRequestDialog.dismiss();
                                        toaster.toastLong(smsText);
                                    },
                                    (e) -> toaster.toastLong(e.getMessage()));
                    addSubscription(subscription);
                }
            });
        });
        passwordChangeRequestDialog.show();
    }
}
