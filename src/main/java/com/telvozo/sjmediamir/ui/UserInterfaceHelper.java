/*
 * Builds the dialogs and action bars shared by the app's screens from one Context. Error dialogs
 * and button dialogs come from createDialog, and progress dialogs and dialog text fields are built
 * here too. setActionBar and setMainActivityActionBar cast the context to Activity and read the
 * main menu from MenuStore for the title color and the background image file. Each background is
 * loaded through a throwaway UpdatedImage whose listener moves the bitmap onto the action bar. The
 * two recursive walkers visit a view tree to free image bitmaps or toggle button clickability.
 */
package com.telvozo.sjmediamir.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.stores.MenuStore;

/**
 * Dialogs and action bars built the same way on every screen.
 */
public class UserInterfaceHelper {

    /**
     * Any Context serves for dialogs, but setActionBar and setMainActivityActionBar cast it to
     * Activity and fail with a ClassCastException otherwise.
     */
    private Context context;

    public UserInterfaceHelper(Context context) {
        this.context = context;
    }

    public void showErrorDialog(int messageResId) {
        // The resource id is turned into text first, so the finishing-activity check below applies
        // here as well.
        showErrorDialog(context.getString(messageResId));
    }

    /**
     * Skipped on a finishing activity, which can no longer show a dialog; errors often arrive from
     * updates that finish after the screen was closed.
     */
    public void showErrorDialog(String message) {
        // A plain non-Activity context skips this check and always shows the dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        createDialog(context.getString(R.string.error), message, context.getString(R.string.ok), null,
                null, null, null).show();
    }

    /**
     * A button is left out when its text is null.
     */
    public AlertDialog.Builder createDialog(String title, String message,
                                            String positiveButtonText, DialogInterface.OnClickListener positiveListener,
                                            String negativeButtonText, DialogInterface.OnClickListener negativeListener,
                                            DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setOnCancelListener(cancelListener);
        // showErrorDialog passes only the OK text, so its dialog gets a single button, and the
        // null listener leaves AlertDialog's own dismiss-on-click as the button's only effect.
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, positiveListener);
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, negativeListener);
        }
        return builder;
    }

    /**
     * ProgressDialog is a subclass of AlertDialog; it is indeterminate, so it shows a spinner with
     * no percentage, and the caller still has to call show().
     */
    public AlertDialog createProgressDialog(String title, String message, boolean isCancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(isCancelable);
        return progressDialog;
    }

    public EditText getEditTextForAlertDialog() {
        EditText editText = new EditText(context);
        // Width MATCH_PARENT makes the field span the dialog when it is passed to the builder's
        // setView.
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /**
     * Action bar of an inner screen: the title of the item that opened it, a back arrow, and the
     * title background and title color of main.xml.
     */
    public void setActionBar() {
        Activity activity = (Activity) context;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }

        Intent intent = activity.getIntent();
        // The "name" extra wins over the serialized item's title; with neither, the action bar
        // keeps its default title.
        String title = intent.getStringExtra("name");
        if (title == null) {
            Item item = (Item) intent.getSerializableExtra("item");
            if (item != null) {
                title = item.getTitle();
            }
        }

        Menu mainMenu = MenuStore.getInstance(context).getMainMenu();
        if (title != null) {
            // Without a loaded main menu or a title color the title stays plain text.
            Integer titleColor = mainMenu == null ? null : mainMenu.getTitleTextColor();
            actionBar.setTitle(getColoredText(title, titleColor));
        }
        // The arrow's clicks arrive as android.R.id.home, which ActionBarActivity answers by
        // finishing the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (mainMenu != null) {
            setActionBarBackground(actionBar, mainMenu.getTitleBackground());
        }
    }

    /**
     * Action bar of the main menu: only main.xml's main_title_background, without a title. Without
     * that background the main menu has no action bar; its layout holds the menu toggle then.
     */
    public void setMainActivityActionBar() {
        Activity activity = (Activity) context;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }

        Menu mainMenu = MenuStore.getInstance(context).getMainMenu();
        String background = mainMenu == null ? null : mainMenu.getMainTitleBackground();
        // A missing main menu, a missing attribute and an empty file name all hide the action bar.
        if (background == null || background.length() == 0) {
            actionBar.hide();
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
            setActionBarBackground(actionBar, background);
        }
    }

    /**
     * The span covers the whole string, e.g. "News" gets one color span from 0 to 4; a null color
     * returns the text unchanged.
     */
    private CharSequence getColoredText(String text, Integer color) {
        if (color == null) {
            return text;
        }
        SpannableString coloredText = new SpannableString(text);
        coloredText.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return coloredText;
    }

    private void setActionBarBackground(final ActionBar actionBar, String fileName) {
        if (fileName == null) {
            return;
        }

        // The UpdatedImage is never added to a layout; it only loads the file and hands the bitmap
        // to the listener.
        final UpdatedImage updatedImage = new UpdatedImage(context);
        updatedImage.setUpdatedImageListener(new UpdatedImage.UpdatedImageListener() {
            @Override
            public void onSetImage() {

            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {
                // A null bitmap leaves the current background, and the helper image is cleaned in
                // either case.
                if (bitmap != null) {
                    actionBar.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                }
                updatedImage.cleanImage();
            }
        });
        updatedImage.setImageBitmapFromFile(fileName);
    }

    /**
     * Frees the bitmaps of every UpdatedImage and SlideShowView inside viewGroup.
     */
    public void recursiveClearUpdatedImages(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // Because of the else-if chain an UpdatedImage or SlideShowView is not searched
            // further, even if it is itself a ViewGroup.
            if (child instanceof UpdatedImage) {
                ((UpdatedImage) child).cleanImage();
            } else if (child instanceof SlideShowView) {
                ((SlideShowView) child).cleanImage();
            } else if (child instanceof ViewGroup) {
                recursiveClearUpdatedImages((ViewGroup) child);
            }
        }
    }

    /**
     * Buttons are the Button widgets and every other view with a click listener (the app's own
     * button views, android:onClick in layouts).
     */
    public void setAllButtonsClickable(ViewGroup viewGroup, boolean isClickable) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // A ViewGroup with a click listener is toggled itself and then also searched below.
            if (child instanceof Button || child.hasOnClickListeners()) {
                child.setClickable(isClickable);
            }
            if (child instanceof ViewGroup) {
                setAllButtonsClickable((ViewGroup) child, isClickable);
            }
        }
    }
}
