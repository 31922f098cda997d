/*
 * Runs the new-user registration screen: it checks that a server API address is configured,
 * restyles its fields and buttons from a downloaded reg_activity.xml, validates input locally,
 * then sends it with AsyncRegistration and handles the reply in onQuery. Server field errors
 * arrive as a JSONObject keyed by field name and are shown on the matching inputs. When the
 * configured auth type is "electron", a successful registration marks the user as needing
 * activation and opens an SMS-code dialog. The activation flag lives in the shared SummaryUserData
 * singleton and controls whether the activation-code button is visible, here and on every resume.
 */
package com.telvozo.sjmediamir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telvozo.sjmediamir.async_tasks.AsyncRegistration;
import com.telvozo.sjmediamir.async_tasks.AsyncServerQuery;
import com.telvozo.sjmediamir.async_tasks.AsyncUpdateFile;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.models.ui_control.ActivityUiControl;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.TitledEditText;
import com.telvozo.sjmediamir.ui.UpdatedImage;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;
import com.telvozo.sjmediamir.ui.buttons.ItemButton;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends ActionBarActivity implements IServerQueryListener {
    /**
     * Modal "please wait" dialog, built once in onCreate; shown when a registration request starts
     * and cancelled at the top of onQuery.
     */
    private AlertDialog authAlertDialog;

    private TitledEditText firstNameField, lastNameField, loginField, passwordField, emailField, phoneField;
    private ItemButton btnActivationCode;

    /**
     * Read from MenuStore in onCreate; the screen closes at once if it or its API URL is null, so
     * later methods can rely on it being set.
     */
    private ServerParameters serverParameters;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        firstNameField = findViewById(R.id.first_name_field);
        lastNameField = findViewById(R.id.last_name_field);
        loginField = findViewById(R.id.login_field);
        passwordField = findViewById(R.id.password_field);
        emailField = findViewById(R.id.email_field);
        phoneField = findViewById(R.id.phone_field);
        btnActivationCode = findViewById(R.id.activation_code_button);

        serverParameters = MenuStore.getInstance(this).getServerParameters();
        // Without an API URL nothing can be sent, so the user gets an error toast and the activity
        // finishes before any dialog or XML styling is set up.
        if(serverParameters == null || serverParameters.getApiUrl() == null) {
            new Toaster(this).toastLong(getString(R.string.error_cant_reg));
            finish();
        } else {
            createAuthAlertDialog("Идет регистрация нового пользователя.");
            applyXmlSettings();
        }
    }

    private void applyXmlSettings() {
        // After AsyncUpdateFile has handled reg_activity.xml, the callback parses it and applies
        // its background, action bar setting and per-control configuration.
        new AsyncUpdateFile(
                this, "xml", "reg_activity.xml",
                (dirName, fileName, date) -> {
                    ActivityUiControl activityUiControl = new XmlReader(this).getActivityUiStructure(fileName);

                    setBackground(activityUiControl.getBackground());

                    if(!activityUiControl.getShowActionBar())
                        hideActionBar();

                    // Each field gets a string id before findAndConfigure, which looks up that id
                    // in the XML field list to configure the field.
                    firstNameField.setId("first_name");
                    firstNameField.findAndConfigure(activityUiControl.getFieldsList());
                    lastNameField.setId("last_name");
                    lastNameField.findAndConfigure(activityUiControl.getFieldsList());
                    loginField.setId("login");
                    loginField.findAndConfigure(activityUiControl.getFieldsList());
                    passwordField.setId("password");
                    passwordField.findAndConfigure(activityUiControl.getFieldsList());
                    emailField.setId("email");
                    emailField.findAndConfigure(activityUiControl.getFieldsList());
                    phoneField.setId("phone");
                    phoneField.findAndConfigure(activityUiControl.getFieldsList());

                    ItemButton btnRegistration = findViewById(R.id.btn_registration);
                    btnRegistration.setButtonId("reg");
                    btnRegistration.findAndConfigure(activityUiControl.getButtonsList());
                    // The activation button is looked up again and configured before its
                    // visibility is recomputed, because the XML settings may have changed it after
                    // onCreate.
                    btnActivationCode = findViewById(R.id.activation_code_button);
                    btnActivationCode.setButtonId("reg_activate");
                    btnActivationCode.findAndConfigure(activityUiControl.getButtonsList());
                    checkActivationButtonVisibility();
                }
        ).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputed on every resume, since activating the account through the SMS dialog can
        // change the shared flag.
        checkActivationButtonVisibility();
    }

    private void checkActivationButtonVisibility() {
        // The flag is stored in SummaryUserData, so it carries over to later screens; true shows
        // the button, false removes it from the layout with GONE.
        Boolean needToActivate = SummaryUserData.getInstance(this).isNeedToActivate();
        btnActivationCode.setVisibility(needToActivate ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onQuery(int code, String message, Object outputObject) {
        // The wait dialog cannot be cancelled by the user, so it has to be closed here on every
        // outcome.
        authAlertDialog.cancel();

        if(code == CODE_ALL_RIGHT) {
            String regType = serverParameters.getAuthType();
            // The comparison ignores case, so "Electron" also takes this branch; any other auth
            // type, null included, counts as a finished registration and returns RESULT_OK to the
            // caller.
            if("electron".equalsIgnoreCase(regType)) {
                SummaryUserData.getInstance(this).setNeedToActivate(true);
                btnActivationCode.setVisibility(View.VISIBLE);
                showSmsAlertDialog(this);
            } else {
                new Toaster(this).toastLong("Регистрация прошла успешно!");
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }
        } else if(outputObject instanceof JSONObject) {
            showElectronErrors((JSONObject) outputObject);
        } else new Toaster(this).toastLong(message == null ? getString(R.string.error_unknown) : message);
    }

    public void onRegistrationButtonClick(View view) {
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String login = loginField.getText().toString();
        String password = passwordField.getText().toString();
        String email = emailField.getText().toString();
        String phone = phoneField.getText().toString();

        // Errors left from the previous attempt are cleared first, so only the problems found in
        // this attempt are shown.
        clearErrors();

        // checkErrorsOffline returns true when any check fails; the request is sent and the wait
        // dialog shown only when every field passes.
        if(!checkErrorsOffline(firstName, login, password, email, phone)) {
            new AsyncRegistration(
                    this, serverParameters, firstName, lastName, login, password, email, phone, this
            ).execute();
            authAlertDialog.show();
        }
    }

    public void onActivationButtonClick(View view) {
        showSmsAlertDialog(this);
    }

    private void createAuthAlertDialog(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.please_wait))
                .setMessage(message)
                .setCancelable(false);
        authAlertDialog = alertBuilder.create();
    }

    /**
     * Runs every check instead of stopping at the first failure, so all bad fields are marked at
     * once. The last name is not checked. For example, a 4-character password fails the length
     * check and a 5-character one passes.
     */
    private boolean checkErrorsOffline(
            String firstName,
            String login,
            String password,
            String email,
            String phone
    ) {
        boolean areErrors = false;

        if(firstName.length() == 0) {
            firstNameField.setError("Поле не может быть пустым!");
            areErrors = true;
        }
        if(login.length() == 0) {
            loginField.setError("Поле не может быть пустым!");
            areErrors = true;
        }
        if(password.length() < 5) {
            passwordField.setError("Поле должно содержать не менее 5 символов!");
            areErrors = true;
        }
        // An empty email gets only the empty-field error; the format check with
        // Patterns.EMAIL_ADDRESS runs only when the email is not empty.
        if(email.length() == 0) {
            emailField.setError("Поле не может быть пустым!");
            areErrors = true;
        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("Неверный формат поля!\nПример: example@mail.ru");
            areErrors = true;
        }
        if(phone.length() == 0) {
            phoneField.setError("Поле не может быть пустым!");
            areErrors = true;
        }

        return areErrors;
    }

    /**
     * Goes through every key of the server's error object and puts each value on the field of the
     * same name. For example, {"login":"…","email":"…"} marks those two fields, and keys that
     * match no field are ignored.
     */
    private void showElectronErrors(JSONObject errorsJsonObject) {
        try {
            Iterator<String> keys = errorsJsonObject.keys();
            while (keys.hasNext()) {
                // Each key has its own try block, so a value that cannot be read as a string is
                // logged and the remaining keys are still handled.
                try {
                    String key = keys.next();
                    String errorText = errorsJsonObject.getString(key);
                    switch (key) {
                        case "login":
                            loginField.setError(errorText);
                            break;
                        case "password":
                            passwordField.setError(errorText);
                            break;
                        case "first_name":
                            firstNameField.setError(errorText);
                            break;
                        case "last_name":
                            lastNameField.setError(errorText);
                            break;
                        case "phone":
                            phoneField.setError(errorText);
                            break;
                        case "email":
                            emailField.setError(errorText);
                            break;
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    private void clearErrors() {
        loginField.setError(null);
        passwordField.setError(null);
        firstNameField.setError(null);
        lastNameField.setError(null);
        phoneField.setError(null);
        emailField.setError(null);
    }

    /**
     * Static and driven only by the Activity passed in, so it needs no state from this screen; the
     * dialog can be cancelled, and Cancel does nothing.
     */
    public static void showSmsAlertDialog(Activity activity) {
        final EditText editText = new UserInterfaceHelper(activity).getEditTextForAlertDialog();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.please_wait))
                .setMessage("Введите код из СМС-сообщения:")
                .setView(editText)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, ((dialog, which) -> {
                    // The typed code is sent as a REG_ACTIVATE query; the lambda below handles the
                    // reply.
                    new AsyncServerQuery(
                            activity, editText.getText().toString(), AsyncServerQuery.QueryType.REG_ACTIVATE,
                            (int code, String message, Object outputObject) -> {
                                SummaryUserData summaryUserData = SummaryUserData.getInstance(activity);
                                switch (code) {
                                    // On success the user is marked as authenticated and no longer
                                    // needing activation, then MainActivity is started and the
                                    // calling activity finishes.
                                    case CODE_ALL_RIGHT: // success
                                        summaryUserData.setAuth(true);
                                        summaryUserData.setNeedToActivate(false);
                                        activity.startActivity(new Intent(activity, MainActivity.class));
                                        activity.finish();
                                        break;
                                    default:
                                        // On failure the output object is cast to String as a
                                        // server error code. "500_ACTIVATION_FAILED" also clears
                                        // the activation flag and replaces the message, so the
                                        // activation button disappears on the next visibility
                                        // check.
                                        String serverErrorCode = (String) outputObject;
                                        if("500_ACTIVATION_FAILED".equalsIgnoreCase(serverErrorCode)) {
                                            summaryUserData.setNeedToActivate(false);
                                            message = "Активация пользователя не возможна!\n" +
                                                    "Необходима повторная регистрация.";
                                        }
                                        new Toaster(activity).toastLong(message);
                                }
                            }
                    ).execute();
                }))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {/* nothing */});

        alertBuilder.show();
    }

    private void setBackground(String backgroundFileName) {
        // A null file name leaves the layout's own background as it is.
        if(backgroundFileName != null) {
            UpdatedImage updatedImage = new UpdatedImage(this);
            updatedImage.setUpdatedImageListener(new UpdatedImage.UpdatedImageListener() {
                @Override
                public void onSetImage() {
                    // do nothing
                }

                @Override
                public void onGetBitmap(Bitmap bitmap) {
                    // A decoded bitmap becomes the root layout's background; cleanImage is called
                    // afterwards whether or not a bitmap arrived.
                    if (bitmap != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        RelativeLayout rootLayout = findViewById(R.id.root_layout);
                        rootLayout.setBackground(bitmapDrawable);
                    }
                    updatedImage.cleanImage();
                }
            });
            updatedImage.setImageBitmapFromFile(backgroundFileName);
        }
    }
}
