/*
 * Builds a dialog from an inflated layout with a title, a text and an image, and lets callers add
 * positive and neutral buttons and restyle them. setView hides the title or text view when no
 * content is given. It fetches the image on the shared thread pool and adds it only when it
 * arrives, so the dialog can be shown before the download ends. setButtonTextColor reads the
 * button back from the dialog, so it belongs after show.
 */
package com.telvozo.sjmediamir.ui.notification_alert_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.tools.stores.CacheHelper;

/**
 * Dialog showing a push message: its image (downloaded from the given address), title and text.
 */
public class NotificationAlertDialog extends AlertDialog {

    public NotificationAlertDialog(Context context) {
        super(context);
    }

    /**
     * Parts given as null are left out.
     */
    public void setView(String title, String description, final String imageUrl) {
        // Inflated without a parent, so the layout's root params take effect only once
        // setView(view) hands it to the dialog.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.element_notification_alert_dialog, null);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        if (description != null) {
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // Without an address no task starts and the image view keeps whatever visibility the
        // layout gives it.
        if (imageUrl != null) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    // The download or cache lookup runs off the main thread; onPostExecute then
                    // runs back on it.
                    return new CacheHelper().getCachedBitmapFromUrl(imageUrl, 0, 0);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // A failed load leaves the image view as it was, so the dialog simply shows no
                    // picture.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPoolExecutor());
        }

        // The dialog gets the layout at once; the task keeps its own reference to imageView, so
        // the picture can still land after this call.
        setView(view);
    }

    public void setPositiveButton(String text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNeutralButton(String text, OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, text, listener);
    }

    /**
     * The buttons exist once the dialog is shown.
     */
    public void setButtonTextColor(int whichButton, int color, Typeface typeface) {
        // whichButton takes the same constants as setButton, e.g. BUTTON_POSITIVE for the button
        // added by setPositiveButton.
        Button button = getButton(whichButton);
        button.setTextColor(color);
        button.setTypeface(typeface);
    }
}
