/*
 * Startup screen that checks the license and brings local content up to date, then opens the
 * authorization or main screen. startActions starts the license fetch and the delta task together
 * on one shared thread pool. When the delta task finishes, its callback removes unneeded files,
 * unpacks the bundled archive on first run, and runs AllFilesUpdater. The updater's progress or
 * error callbacks lead to onMenuUpdate, which checks the app version and tries to navigate. The
 * two branches can finish in either order, so the flags isLicenseGet, isLicenseActual,
 * isTriedGoToMain and errorCode let whichever result comes last complete the navigation.
 */
package com.telvozo.sjmediamir;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.telvozo.sjmediamir.async_tasks.AsyncDecompressArchive;
import com.telvozo.sjmediamir.async_tasks.AsyncDelta;
import com.telvozo.sjmediamir.async_tasks.AsyncGetLicense;
import com.telvozo.sjmediamir.async_tasks.AsyncRemoveUselessFiles;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.listeners.IErrorListener;
import com.telvozo.sjmediamir.listeners.IGetLicenseListener;
import com.telvozo.sjmediamir.listeners.IProgressListener;
import com.telvozo.sjmediamir.models.help_overlays.HelpOverlays;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.models.version.Version;
import com.telvozo.sjmediamir.tools.BitmapTools;
import com.telvozo.sjmediamir.tools.Constants;
import com.telvozo.sjmediamir.tools.DateFormatter;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.server.AllFilesUpdater;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;
import com.telvozo.sjmediamir.ui.activities.TranslatedFragmentActivity;

import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

public class LoadingActivity extends TranslatedFragmentActivity implements
        IGetLicenseListener,
        IProgressListener,
        AllFilesUpdater.IShowProgressBarListener,
        IErrorListener {

    /**
     * Alert types pick the buttons in showAlert: EXIT offers OK (which reruns startActions) and
     * Exit, while MARKET offers OK (which closes the activity) and a store link.
     */
    private static final int ALERT_TYPE_EXIT = 0;
    private static final int ALERT_TYPE_MARKET = 1;

    /**
     * errorCode keeps the outcome of onMenuUpdate, so a license result that arrives later can
     * replay it in onReadLicenseEndDate.
     */
    private static final int ERROR_CODE_ALL_RIGHT = 0;
    private static final int ERROR_CODE_MUST_UPDATE = 1;

    private KProgressHUD progressHUD;
    private AlertDialog alertDialog;

    private Menu mainMenu;
    private TextView tvVersionName;

    private AllFilesUpdater allFilesUpdater;

    /**
     * Every async task started here runs on this pool from ThreadPoolManager, so the license and
     * delta tasks can run at the same time.
     */
    private ThreadPoolExecutor threadPoolExecutor = ThreadPoolManager.getInstance().getThreadPoolExecutor();

    private Integer errorCode = ERROR_CODE_ALL_RIGHT;
    /**
     * Set whenever navigation is attempted; if the license had not arrived yet,
     * onReadLicenseEndDate uses this flag to try again.
     */
    private boolean isTriedGoToMain = false;
    private boolean isOnline = false;
    private boolean isOnMenuUpdateCalled = false;
    /**
     * isLicenseActual starts as true so progress dialogs and alerts may show before the license is
     * known, while isLicenseGet blocks navigation until the license result arrives.
     */
    private boolean isLicenseGet = false;
    private boolean isLicenseActual = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logLoading("start");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        tvVersionName = (TextView) findViewById(R.id.version_name);

        // This value only drives the toast shown here; startActions reads connectivity again.
        isOnline = InternetConnection.hasInternetConnectivity(this);
        if (!isOnline) {
            new Toaster(this).toastLong(getString(R.string.error_no_internet_connection_no_update));
        }

        ImageView background = (ImageView) findViewById(R.id.loading_background);
        ScreenSizeCalculator calculator = new ScreenSizeCalculator(this);
        // The background is decoded to the full screen width and height, using a multiplier of
        // 1.0.
        background.setImageBitmap(BitmapTools.decodeSampledBitmapFromResource(getResources(), R.drawable.background,
                calculator.getMultipleScreenWidth(1.0F), calculator.getMultipleScreenHeight(1.0F)));

        logLoading("background is set");

        startActions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ((ViewGroup) findViewById(R.id.layout)).removeAllViews();
        clearDialogs();

        // Stops any update that is still running, so its listeners do not call back into this
        // destroyed activity.
        if (allFilesUpdater != null)
            allFilesUpdater.cancel();
    }

    private void startActions() {
        // startActions is also run by the OK button of an EXIT alert, so connectivity is read
        // again and the menu-step guard is reset, letting a new update run reach onMenuUpdate.
        isOnline = InternetConnection.hasInternetConnectivity(this);
        isOnMenuUpdateCalled = false;

        try {
            // If the package lookup fails, the version label is left unchanged and loading
            // continues.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersionName.setText("v" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        logLoading("before get license");

        // The license task and the delta task are started together, and nothing here fixes which
        // one finishes first.
        new AsyncGetLicense(this, this).executeOnExecutor(threadPoolExecutor);

        logLoading("before delta");

        // Only the delta callback moves the file chain forward: delta, then deleteUselessFiles,
        // then decompressArchive, then updateAllFiles.
        new AsyncDelta(this, () -> {
            logLoading("after delta");
            deleteUselessFiles();
        }, this).executeOnExecutor(threadPoolExecutor);
    }

    @Override
    public void onReadLicenseEndDate(Date endDate) {
        isLicenseGet = true;

        logLoading("after get license");

        DateFormatter dateFormatter = new DateFormatter();
        dateFormatter.setNow();

        // A null end date counts as no expiry. Otherwise the license is current only if it ends
        // strictly after the current time; for example, an end date of yesterday fails and shows
        // the license error.
        isLicenseActual = endDate == null || endDate.after(dateFormatter.getDate());

        if (!isLicenseActual) {
            // Open dialogs are dismissed first so the license error is the only one left on
            // screen; showAlert and showProgressDialog stay silent from now on.
            clearDialogs();
            new UserInterfaceHelper(this).showErrorDialog(R.string.error_no_license);
        } else if (isTriedGoToMain) {
            // Runs only when onMenuUpdate already tried to navigate before the license arrived,
            // and repeats the outcome it recorded.
            switch (errorCode) {
                case ERROR_CODE_ALL_RIGHT:
                    openMainActivityOnUiThread();
                    break;

                case ERROR_CODE_MUST_UPDATE:
                    showAlert(getString(R.string.must_update), ALERT_TYPE_MARKET);
                    break;
            }
        }
    }

    private void deleteUselessFiles() {
        // The removal task calls decompressArchive when it finishes.
        new AsyncRemoveUselessFiles(this, () -> decompressArchive()).executeOnExecutor(threadPoolExecutor);
    }

    final void decompressArchive() {
        logLoading("before last update version");

        // read last update version
        SharedPreferencesHelper preferencesHelper = new SharedPreferencesHelper(this);
        // A missing last_update_version is taken as the first run, and only then is the bundled
        // configuration archive unpacked.
        String lastUpdateVersion = preferencesHelper.readString("last_update_version");

        // read application current version
        String currentVersion = null;
        try {
            currentVersion = getCurrentVersionName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (lastUpdateVersion == null) // if application starts run first time
        {
            logLoading("start decompress");
            createNewProgressDialog(getString(R.string.archive_unzipping), false);
            showProgressDialog();

            // The lambda needs an effectively final copy of the version name.
            final String finalCurrentVersion = currentVersion;

            new AsyncDecompressArchive(this, "configuration_files", () -> {
                logLoading("finish decompress");

                // The version is saved only when online, so after an offline first run
                // lastUpdateVersion is still null and the archive is unpacked again on the next
                // launch.
                if (isOnline) {
                    preferencesHelper.writeString("last_update_version", finalCurrentVersion);
                }

                updateAllFiles(true);
            }).executeOnExecutor(threadPoolExecutor);
        } else
            updateAllFiles(false);
    }

    private void updateAllFiles(boolean isDecompressArchive) {
        logLoading("all files updating start");

        allFilesUpdater = AllFilesUpdater.getInstance(this);
        // The activity serves as all three updater listeners: progress, showing the progress bar,
        // and errors.
        allFilesUpdater.setListeners(this, this, this);
        allFilesUpdater.update(Constants.isUseDropbox() ? -1 : 2
                , isDecompressArchive);
    }

    //============= all files updater listeners ====================================================
    @Override
    public void onProgress(long doneBytes, long totalBytes) {
        // A zero total skips the percent step and avoids dividing by zero. The multiply happens
        // before the divide and the result rounds down, so 512 of 2048 bytes gives 25, and 2047 of
        // 2048 gives 99.
        if (totalBytes != 0) {
            int percent = (int) (doneBytes * 100 / totalBytes);

            if (progressHUD != null) {
                progressHUD.setProgress(percent);
                progressHUD.setDetailsLabel(String.valueOf(percent) + "%");
            }

            Log.d("progress", String.valueOf(percent) + "% " + String.valueOf(doneBytes) + "/" + String.valueOf(totalBytes));
        }

        // Totals of 0/0 also count as finished, so an empty update still reaches the menu step.
        // The flag makes sure readHelpOverlays runs only once per startActions, however many
        // progress events follow.
        if (doneBytes == totalBytes & !isOnMenuUpdateCalled) {
            logLoading("all files updating finish");

            isOnMenuUpdateCalled = true;

            readHelpOverlays();
        }
    }

    /**
     * Loads the help-overlay structure from XML, fills it from the database and stores it in
     * MenuStore when it exists. The menu step then runs whether or not any overlays were found.
     */
    private void readHelpOverlays() {
        Log.d("help overlays", "1");

        XmlReader xmlReader = new XmlReader(this);

        HelpOverlays helpOverlays = xmlReader.getHelpOverlaysStructure();

        Log.d("help overlays", "2");

        if (helpOverlays != null) {
            Log.d("help overlays", "2-1");

            helpOverlays.fromDb(this);
            MenuStore.getInstance(this).setHelpOverlays(helpOverlays);
        }

        Log.d("help overlays", "3");

        onMenuUpdate();
    }

    @Override
    public void onError(int errorCode, String text) {
        // Only code 429 shows a toast, and only when text is given. Every error still goes on to
        // onMenuUpdate, so startup continues with the files already on the device.
        switch (errorCode) {
            case 429:
                if (text != null)
                    new Toaster(this).toastLong(text);
                break;
        }

        onMenuUpdate();
    }

    @Override
    public void onShowDeterminateProgressBar() {
        // The determinate percent dialog appears only when the device was online at the last
        // startActions.
        if (isOnline) {
            createNewProgressDialog(getString(R.string.updating_text), true);
            showProgressDialog();
        }
    }

    private void onMenuUpdate() {
        logLoading("on menu update");

        // openMainActivityOnUiThread reads this menu, and a null menu there leads to the
        // need-to-download alert.
        mainMenu = MenuStore.getInstance(this).getMainMenu();

        XmlReader xmlReader = new XmlReader(this);
        Version version = xmlReader.getVersionStructure();

        switch (checkVersion(version)) {
            // Case 1 falls through to case 0 on purpose: it shows the should-update toast and then
            // navigates. In both cases errorCode stays as it was.
            case 1:
                new Toaster(this).toastLong(getString(R.string.should_update));
            case 0:
                openMainActivityOnUiThread();
                break;

            case 2:
                // Recorded so that a license result arriving later shows the same must-update
                // alert and does not navigate.
                this.errorCode = ERROR_CODE_MUST_UPDATE;
                showAlert(getString(R.string.must_update), ALERT_TYPE_MARKET);
                break;
        }
    }

    // 0 - up to date, 1 - should update, 2 - must update
    private int checkVersion(Version version) {
        int result = 0;

        if (version != null) {
            try {
                String currentVersion = getCurrentVersionName();

                String xmlVersion = version.getVersion();

                // compare only the part before the second dot first
                int index = currentVersion.indexOf('.', currentVersion.indexOf('.') + 1);
                int secondIndex = xmlVersion.indexOf('.', xmlVersion.indexOf('.') + 1);

                // With no second dot, the whole string is the prefix. For example, "2.3.7" gives
                // "2.3", while "10" gives "10".
                if (index < 0)
                    index = currentVersion.length();

                if (secondIndex < 0)
                    secondIndex = xmlVersion.length();

                // A result of 1 on the prefixes gives 2 (must update). Equal prefixes combined
                // with a result of 1 on the full strings give 1 (should update). Any other result
                // leaves 0.
                switch (Version.compareVersions(currentVersion.substring(0, index), xmlVersion.substring(0, secondIndex))) {
                    case 0:
                        if (Version.compareVersions(currentVersion, xmlVersion) == 1)
                            result = 1;
                        break;

                    case 1:
                        result = 2;
                        break;
                }

            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private String getCurrentVersionName() throws PackageManager.NameNotFoundException {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openMainActivityOnUiThread() {
        isTriedGoToMain = true;

        // Without a current license this only records the attempt, so a later license callback can
        // finish the navigation.
        if (isLicenseGet & isLicenseActual)
            runOnUiThread(() -> {
                // The runnable may run after the activity has begun closing, so it starts nothing
                // in that case.
                if (!isFinishing()) {
                    clearDialogs();

                    // A null menu means no content is available, and the EXIT alert lets the user
                    // run startActions again.
                    if (mainMenu != null) {
                        TmcUserData userData = TmcUserData.getInstance(this);

                        Intent intent;
                        // The authorization screen is chosen only when no user directory is set
                        // and the menu requires authorization.
                        if (userData.getUserDirectory() == null & mainMenu.isAuth()) {
                            intent = new Intent(this, AuthActivity.class);
                            intent.putExtra("file_name", "auth_activity.xml");
                        } else {
                            intent = new Intent(this, MainActivity.class);
                            intent.putExtra("file_name", "main.xml");
                        }

                        // Extras from the launching intent are passed on to the next screen.
                        Bundle bundle = this.getIntent().getExtras();
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }

                        startActivity(intent);
                        finish();

                        logLoading("start next activity");

                    } else showAlert(getString(R.string.error_need_to_download), ALERT_TYPE_EXIT);
                }
            });
    }

    private void createNewProgressDialog(String message, boolean isDeterminate) {
        // Any existing dialog is dismissed before the HUD is replaced, so an old one is not left
        // on screen. The determinate style's maximum of 100 matches the percent values sent by
        // onProgress.
        if (!isFinishing()) {
            clearDialogs();

            progressHUD = KProgressHUD.create(this)
                    .setLabel(message)
                    .setCancellable(true);

            if (isDeterminate)
                progressHUD.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                        .setMaxProgress(100);
        }
    }

    private void showProgressDialog() {
        boolean isFinishing = isFinishing();

        // The HUD is not shown once the license has failed, so it cannot cover the license error
        // dialog.
        if (!(progressHUD == null | isFinishing | !isLicenseActual))
            progressHUD.show();
    }

    private void clearDialogs() {
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private DialogInterface.OnClickListener
            onPositiveButtonClick = (dialog, which) -> startActions(),
            onExitButtonClick = (dialog, which) -> finish(),
            onMarketButtonClick = (dialog, which) -> {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the store app's market URI first and falls back to the web store page
                    // when no activity can handle it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            };

    private void showAlert(String message, int alertType) {
        boolean isFinishing = isFinishing();

        // Alerts are suppressed once the license has failed, so they never replace the license
        // error dialog.
        if (isLicenseActual & !isFinishing) {
            clearDialogs();

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.attention)
                    .setMessage(message);

            switch (alertType) {
                case ALERT_TYPE_EXIT:
                    builder.setPositiveButton(R.string.ok, onPositiveButtonClick)
                            .setNegativeButton(R.string.exit, onExitButtonClick);
                    break;

                case ALERT_TYPE_MARKET:
                    builder.setPositiveButton(R.string.ok, onExitButtonClick)
                            .setNegativeButton(R.string.to_market, onMarketButtonClick);
                    break;
            }

            // A non-cancelable alert forces the user to pick one of its buttons.
            builder.setCancelable(false);

            // The dialog is kept so clearDialogs can dismiss it later.
            alertDialog = builder.show();
        }
    }

    private void logLoading(String message) {
        // Every loading step logs under the same tag, so the startup sequence can be followed in
        // logcat.
        Log.d("loading activity", message);
    }
}
