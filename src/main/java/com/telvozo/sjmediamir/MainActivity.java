/*
 * Drives the main screen. On creation it reads the main menu from MenuStore and starts background
 * refreshes of the slider, subscriptions and notifications XML files. It then builds either a
 * vertical block pager or a slider with background images and a button grid, depending on the menu
 * type. When the notifications file arrives, geofences are started on the shared thread pool and
 * AllFilesUpdater runs, launching an XML search once progress reports completion. The slide timer
 * is started in onResume and stopped in onPause, which saves the current slide so the timer
 * resumes there, and onStart asks for a new password when user data flags a temporary one.
 */
package com.telvozo.sjmediamir;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.telvozo.sjmediamir.adapters.BlocksVerticalPagerAdapter;
import com.telvozo.sjmediamir.adapters.PicturePagerAdapter;
import com.telvozo.sjmediamir.async_tasks.AsyncUpdateFile;
import com.telvozo.sjmediamir.async_tasks.AsyncXmlSearch;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.listeners.IProgressListener;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.models.notifications.Notifications;
import com.telvozo.sjmediamir.models.slider.Slider;
import com.telvozo.sjmediamir.models.slider.SliderElement;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.services.SweetTeaPasswordChange;
import com.telvozo.sjmediamir.tools.ActivitiesStack;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.geofences.GeofencesHelper;
import com.telvozo.sjmediamir.tools.server.AllFilesUpdater;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.tools.stores.PasswordsTempStore;
import com.telvozo.sjmediamir.ui.MainSlidePager;
import com.telvozo.sjmediamir.ui.UpdatedImage;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;
import com.telvozo.sjmediamir.ui.VerticalViewPager;
import com.telvozo.sjmediamir.ui.activities.SlidingMenuActivity;
import com.telvozo.sjmediamir.ui.buttons.BlockButton;
import com.telvozo.sjmediamir.ui.buttons.MainButton;
import com.telvozo.sjmediamir.ui.notification_alert_dialog.NotificationAlertDialog;

import java.util.ArrayList;
import java.util.Date;

import rx.Subscription;
import rx.functions.Action1;

public class MainActivity extends SlidingMenuActivity {
    /**
     * Stays null until setViewPager finds slider elements; onResume starts the slide timer only
     * when it is set.
     */
    private PicturePagerAdapter pagerAdapter;
    /**
     * Slide position saved in onPause and handed back to the timer in onResume; starts at the
     * first slide.
     */
    private int currentSlideIndex = 0;
    private UpdatedImage background;
    private UpdatedImage foreground;
    private MainSlidePager viewPager;
    private LinearLayout buttonContainer;
    private Menu mainMenu;
    /**
     * Read only by configureElements, which runs from onCreate, so setting it later does not show
     * the toggle by itself.
     */
    private boolean mustShowToggle = false;
    /**
     * Assigned at the end of onCreate even when there is no main menu, so onStart can use it in
     * every case.
     */
    private SummaryUserData summaryUserData;
    private Toaster toaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toaster = new Toaster(this);

        background = (UpdatedImage) findViewById(R.id.main_background);
        foreground = (UpdatedImage) findViewById(R.id.main_foreground);
        viewPager = (MainSlidePager) findViewById(R.id.pager);

        // If the store has no main menu, none of the file refreshes, the UI configuration or the
        // push dialog run, and the screen stays as the layout inflated it.
        mainMenu = MenuStore.getInstance(this).getMainMenu();

        if (mainMenu != null) {
            // When the slider file is refreshed the pager is rebuilt from the new file;
            // configureElements below has already built it from whatever copy was on hand.
            new AsyncUpdateFile(this, "xml", mainMenu.getSliderFileName(), new IFileUpdateListener() {
                @Override
                public void onFileUpdate(String dirName, String fileName, Date date) {
                    setViewPager();
                }
            }).execute();

            // Refreshed with no listener, so nothing on this screen reacts when it changes.
            new AsyncUpdateFile(this, "xml", mainMenu.getSubscribesFileName(), null).execute();

            new AsyncUpdateFile(this, "xml", "notifications.xml", new IFileUpdateListener() {
                @Override
                public void onFileUpdate(String dirName, String fileName, Date date) {
                    // The notifications structure is read again from the refreshed file; if it
                    // cannot be parsed, neither geofences nor the file update start.
                    final Notifications notifications = new XmlReader(MainActivity.this).getNotificationsStructure();

                    if (notifications != null){
                        // Geofence registration runs off the main thread on the shared pool
                        // executor rather than AsyncTask's default serial executor.
                        AsyncTask<Void, Void, Void> asyncNotificationsTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                new GeofencesHelper(MainActivity.this).startGeofences(notifications.getGeoNotifications());
                                return null;
                            }
                        };
                        asyncNotificationsTask.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPoolExecutor());

                        AllFilesUpdater allFilesUpdater = AllFilesUpdater.newInstance(MainActivity.this);
                        allFilesUpdater.setProgressListener(new IProgressListener() {
                            @Override
                            public void onProgress(long current, long total) {
                                Log.d("main activity", "progress " +current+"/"+total);

                                // The search starts only when current equals total exactly:
                                // progress 3/5 is just logged, 5/5 launches AsyncXmlSearch.
                                if(current == total){
                                    new AsyncXmlSearch(MainActivity.this, null,null).executeOnExecutor(ThreadPoolManager.getInstance().getThreadPoolExecutor());
                                }
                            }
                        });
                        allFilesUpdater.update(1, false);
                    }
               }
            }).execute();

            // Runs before any of the refreshes above finish, so the first UI is built from files
            // already stored.
            configureElements();

            // Intent extras from a push launch may carry an alert to show once.
            showPushAlertDialog(getIntent().getExtras());
        }

        summaryUserData = SummaryUserData.getInstance(ThisApp.getContext());
    }

    @Override
    protected void onStart(){
        super.onStart();

        // The flag is cleared before the dialog appears, so the prompt is not shown again on the
        // next start even if the user cancels it.
        if (summaryUserData.hasTemporaryPassword()){
            summaryUserData.setTemporaryPassword(false);
            setNewPassword();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.gc();

        // The answers store is emptied every time this screen comes back to the foreground.
        AnswersStore.getInstance().clear();
        if(pagerAdapter != null)
            viewPager.setTimerPager(this, pagerAdapter.getCount(),currentSlideIndex,5);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Position must be read before the timer is cancelled so onResume can restart
        // auto-scrolling from the same slide.
        currentSlideIndex = viewPager.getCurrentItem();
        viewPager.cancelTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the main screen clears the cached menus and temporary passwords and finishes
        // every activity in the stack.
        MenuStore.getInstance(this).clearAll();
        PasswordsTempStore.getInstance().clear();
        ActivitiesStack.getInstance().finishAllActivities();
    }

    /**
     * Called whenever an item in your options menu is selected.
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     *         proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Home button opens the sliding menu; onToggleClick ignores the view it is
                // given.
                onToggleClick(item.getActionView());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A menu type of "blocks", compared without regard to case, gets the vertical block pager; any
     * other type gets backgrounds, the slider and, when there is no sliding menu, the button grid.
     * The toggle is shown when mustShowToggle is set or the menu has a sliding menu, so with both
     * true showLeftMenuToggle runs twice.
     */
    private void configureElements(){
        if (mainMenu != null){
            if (mustShowToggle) showLeftMenuToggle();

            new UserInterfaceHelper(this).setMainActivityActionBar();

            String menuType = mainMenu.getMenuType();

            if ("blocks".equalsIgnoreCase(menuType))
                inflateBlocks();
            else {
                setBackgroundAndForeground();

                setViewPager();

                if (!mainMenu.hasSlidingMenu())
                    inflateButtonContainer(getButtons());
            }

            if (mainMenu.hasSlidingMenu())
                showLeftMenuToggle();
        }
    }

    /**
     * A dialog is shown only when at least one of title, description or image is present. The
     * positive button is added only when a url extra exists; clicking it builds an Item from the
     * url, title and type extras and runs OnClickHelper's actions for it.
     */
    private void showPushAlertDialog(final Bundle extras) {
        if (extras != null){
            String pBNotificationId = extras.getString("pb_n_id");
            String alertTitle = extras.getString("alert_title");
            String alertDescription = extras.getString("alert_description");
            String alertImageUrl = extras.getString("alert_image");

            if (alertTitle != null || alertDescription != null || alertImageUrl != null){
                DialogInterface.OnClickListener positiveButtonListener = null;
                final String url = extras.getString("url");
                if (url != null){
                    positiveButtonListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Item item = new Item();
                                item.setTitle(extras.getString("title"));
                                item.setFileName(url);
                                item.setType(extras.getString("type"));
                                new OnClickHelper(MainActivity.this, item).doListenerActions();
                            }
                        };
                }
                showPushAlertDialog(
                        pBNotificationId, alertTitle, alertDescription, alertImageUrl, positiveButtonListener);
            }
        }
    }

    /**
     * Each push is shown at most once per id: the last shown id is kept in shared preferences
     * under last_pb_n_id and compared ignoring case. For example, with "42" stored, an incoming
     * "42" is skipped, while "43" is written and shown.
     */
    private void showPushAlertDialog(String pbNotificationId, String alertTitle, String alertDescription,
                                                                    String alertImage, DialogInterface.OnClickListener positiveListener){
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(this);
        String pbNId = sharedPreferencesHelper.readString("last_pb_n_id");
        if (pbNId == null || !pbNId.equalsIgnoreCase(pbNotificationId)){
            sharedPreferencesHelper.writeString("last_pb_n_id", pbNotificationId);

            final NotificationAlertDialog notificationAlertDialog = new NotificationAlertDialog(this);
            notificationAlertDialog.setView(alertTitle, alertDescription, alertImage);
            // The positive button is added only with a listener; the neutral button just cancels
            // the dialog.
            if (positiveListener != null)
                notificationAlertDialog.setPositiveButton("\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u0435\u0435", positiveListener);
            notificationAlertDialog.setNeutralButton(
                    "\u0417\u0430\u043a\u0440\u044b\u0442\u044c", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notificationAlertDialog.cancel();
                        }
                    });
            notificationAlertDialog.show();
            notificationAlertDialog.setButtonTextColor(AlertDialog.BUTTON_POSITIVE, getResources().getColor(R.color.vinous), Typeface.DEFAULT_BOLD);
        }
    }

    private void showLeftMenuToggle(){
        showLeftMenuToggle(mainMenu);
    }

    /**
     * Without a title background, the layout's own toggle image is sized to 0.07 of screen height
     * and 0.1 of screen width. Otherwise the action bar's Up affordance is enabled and the
     * platform view with id "up" is looked up by name; if that lookup fails, imageView stays null
     * and nothing is shown.
     */
    private void showLeftMenuToggle(Menu menu) {
        ImageView imageView = null;

        if (menu.getMainTitleBackground() == null || menu.getMainTitleBackground().length() == 0) {
            imageView = (ImageView) findViewById(R.id.menu_toggle);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            ScreenSizeCalculator screenSizeCalculator = new ScreenSizeCalculator(this);
            layoutParams.height = screenSizeCalculator.getMultipleScreenHeight(0.07f);
            layoutParams.width = screenSizeCalculator.getMultipleScreenWidth(0.1f);
            imageView.setLayoutParams(layoutParams);
        } else {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                int upId = getResources().getIdentifier("up", "id", "android");
                if (upId > 0) {
                    imageView = (ImageView) findViewById(upId);
                }
            }
        }

        if (imageView != null){
            imageView.setVisibility(View.VISIBLE);
            // The tint is applied to the current drawable right away, while an icon file is loaded
            // in the background and receives the same tint when it arrives.
            Integer iconColor = menu.getSlidingMenuToggleColor();
            String iconFileName = menu.getSlidingMenuToggleIcon();
            if (iconFileName != null)
                setMenuToggleIcon(iconFileName, iconColor, imageView);
            if (iconColor != null)
                imageView.getDrawable().setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * The UpdatedImage here is never added to a layout and serves only to load the file. Its
     * bitmap is wrapped in a drawable, tinted with MULTIPLY when a colour is given, and swapped
     * into iconView; with no bitmap, the existing image is tinted instead. cleanImage then clears
     * the helper's image.
     */
    private void setMenuToggleIcon(@NonNull final String iconFileName, final Integer iconColor, final ImageView iconView) {
        final UpdatedImage updatedImage = new UpdatedImage(getApplicationContext());
        updatedImage.setUpdatedImageListener(new UpdatedImage.UpdatedImageListener() {
            @Override
            public void onSetImage() {

            }

            @Override
            public void onGetBitmap(Bitmap bmp) {
                if (bmp != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
                    if (iconColor != null)
                        bitmapDrawable.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                    iconView.setImageDrawable(bitmapDrawable);
                } else if (iconColor != null)
                    iconView.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                updatedImage.cleanImage();
            }
        });
        updatedImage.setImageBitmapFromFile(iconFileName);
    }

    /**
     * Re-reads the slider XML on every call and is called both by configureElements and by the
     * refresh callback, so the adapter can be replaced. If any step yields null, the previous
     * adapter stays in place.
     */
    private void setViewPager(){
        if (mainMenu != null){
            String sliderFileName = mainMenu.getSliderFileName();
            Slider slider = (new XmlReader(this)).getSliderStructure(sliderFileName);
            if (slider != null){
                ArrayList<SliderElement> sliderElements = slider.getSliderElements();
                if (sliderElements != null){
                    pagerAdapter = new PicturePagerAdapter(this, sliderElements);

                    viewPager.setAdapter(pagerAdapter);
                }
            }
        }
    }

    private void setBackgroundAndForeground(){
        if (mainMenu != null){
            // Both images are stretched with FIT_XY to fill their views regardless of aspect
            // ratio.
            background.setImageBitmapFromFile(mainMenu.getBackground(), true);
            background.setScaleType(ImageView.ScaleType.FIT_XY);

            foreground.setImageBitmapFromFile(mainMenu.getForeground(), true);
            foreground.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Creates one button per menu item, using the menu's default and hover text colours, with its
     * click handled by OnClickHelper for that item.
     */
    private ArrayList<MainButton> getButtons(){
        ArrayList<MainButton> mainButtons = new ArrayList<>();

        if (mainMenu != null){
            for (Item item : mainMenu.getItems()) {
                MainButton mainButton = new MainButton(this);
                mainButton.configureButton(item, mainMenu.getDefTextColor(), mainMenu.getDefTextColorHover());
                mainButton.setMainMenuSizes();
                mainButton.setOnClickListener((new OnClickHelper(this, item)).getListener());
                mainButtons.add(mainButton);
            }
        }

        return mainButtons;
    }

    /**
     * Buttons are laid out in rows of getButtonsInLine. For example, 7 buttons at 3 per line give
     * rows of 3, 3 and 1, and the last row is padded with 2 invisible buttons so its sizes match
     * the full rows. A value of 0 or less puts each button on its own row.
     */
    private void inflateButtonContainer(ArrayList<MainButton> mainButtons){
        if (mainButtons != null && mainButtons.size() != 0){
            buttonContainer = (LinearLayout) findViewById(R.id.button_container);
            buttonContainer.removeAllViews();

            LinearLayout.LayoutParams linearLayoutParams;

            int buttonsInOneLine = mainMenu.getButtonsInLine();
            int counter = 0;
            // This first row is only a placeholder; it is replaced whenever counter is 0, which
            // includes the first pass through the loop.
            LinearLayout line = new LinearLayout(this);
            line.setOrientation(LinearLayout.HORIZONTAL);

            for(int i = 0; i < mainButtons.size(); i++) {
                if (counter == 0){
                    line = new LinearLayout(this);
                    line.setOrientation(LinearLayout.HORIZONTAL);

                    // Each row spans the full width with weight 1.0.
                    linearLayoutParams = new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    line.setLayoutParams(linearLayoutParams);
                }

                line.addView(mainButtons.get(i));
                counter++;

                if (counter >= buttonsInOneLine){
                    buttonContainer.addView(line);
                    counter = 0;
                }
            }

            // fill the last incomplete line with invisible buttons
            if (counter != 0){
                // Invisible buttons still take up their space, unlike GONE views, which is what
                // keeps the padded row aligned.
                for(int i = counter; i < buttonsInOneLine; i++){
                    MainButton mainButton = new MainButton(this);
                    mainButton.setMainMenuSizes();
                    mainButton.setVisibility(View.INVISIBLE);
                    line.addView(mainButton);
                }
                buttonContainer.addView(line);
            }
        }
    }

    /**
     * Returns null rather than an empty list when there is no menu or no items; otherwise it
     * returns one configured BlockButton per item.
     */
    private ArrayList<BlockButton> getBlocks(){
        ArrayList<BlockButton> blocks = null;

        if (mainMenu != null && mainMenu.getItems() != null){
            blocks = new ArrayList<>();
            BlockButton blockButton;
            for (Item item : mainMenu.getItems()){
                blockButton = new BlockButton(this);
                blockButton.configureBlock(item, mainMenu);
                blocks.add(blockButton);
            }
        }

        return blocks;
    }

    /**
     * Replaces the contents of the slider container with a vertical pager fed by the whole menu,
     * and points buttonContainer at that container instead of the button grid.
     */
    private void inflateBlocks(){
        if (mainMenu != null){
            buttonContainer = (LinearLayout) findViewById(R.id.slider_button_container);
            VerticalViewPager verticalViewPager = new VerticalViewPager(this);
            verticalViewPager.setAdapter(new BlocksVerticalPagerAdapter(this, mainMenu));
            buttonContainer.removeAllViews();
            buttonContainer.addView(verticalViewPager);
        }
    }

    public void setMustShowToggle(boolean mustShowToggle) {
        this.mustShowToggle = mustShowToggle;
    }

    public void onToggleClick(View view) {
        showSlidingMenu();
    }

    /**
     * The dialog cannot be dismissed by back or outside touches, and the Cancel button closes it
     * with the password unchanged. A password shorter than 5 characters re-shows the temporary
     * password message, so "abcd" is rejected and "abcde" passes if the confirmation matches.
     * After a mismatch, or an error from the server, the dialog stays open.
     */
    private void setNewPassword(){
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_new_password, null);
        Typeface myTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        final EditText password = (EditText) dialogView.findViewById(R.id.password);
        password.setTypeface(myTypeface, Typeface.NORMAL);
        final EditText passwordConfirmation = (EditText) dialogView.findViewById(R.id.password_confirmation);
        passwordConfirmation.setTypeface(myTypeface, Typeface.NORMAL);
        AlertDialog.Builder newPasswordDialogBuilder = new AlertDialog.Builder(this)
                        .setView(dialogView)
                        .setCancelable(false)
                .setMessage(R.string.temporary_password_message)
                .setPositiveButton(R.string.set_password, null)
                        .setNegativeButton(R.string.cancel, null);
        final AlertDialog newPasswordDialog = newPasswordDialogBuilder.create();
        // the positive button listener is replaced so that the dialog stays open on invalid input
        newPasswordDialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button okButton = newPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        okButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The listener reads the fields on each click, so the user
                                        // can correct the input and try again without reopening
                                        // the dialog.
                                        final String newPassword = password.getText().toString();
                                        if (newPassword.length() < 5)
                                            toaster.toastLong(R.string.temporary_password_message);
                                        else {
                                            String newPasswordConfirmation = passwordConfirmation.getText().toString();
                                            if (!newPassword.equals(newPasswordConfirmation))
                                                toaster.toastLong(R.string.passwords_are_not_equally);
                                            else {
                                                // The MD5 hash is stored locally only after the
                                                // server call succeeds. The success string from the
                                                // server is shown as a toast, and on failure the
                                                // throwable's message is shown instead.
                                                Subscription subscription =
                                                SweetTeaPasswordChange.sendNewPasswordMd5Hash(newPassword).subscribe(
                                                        new Action1<String>() {
                                                            @Override
                                                            public void call(String s) {
                                                                summaryUserData.setPassword(SomeMethods.md5Hash(newPassword));
                                                                newPasswordDialog.dismiss();
                                                                toaster.toastLong(s);
                                                            }
                                                        },
                                                        new Action1<Throwable>() {
                                                            @Override
                                                            public void call(Throwable throwable) {
                                                                toaster.toastLong(throwable.getMessage());
                                                            }
                                                        }
                                                );
                                                // The subscription is handed to addSubscription
                                                // rather than dropped.
                                                addSubscription(subscription);
                                            }
                                        }
                                    }
                                }
                        );
                    }
                }
        );
        newPasswordDialog.show();
    }
}
