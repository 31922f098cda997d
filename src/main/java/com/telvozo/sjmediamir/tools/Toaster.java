/*
 * Shows long or short Android toasts for the stored context, taking either literal text or a
 * string resource id.
 */
package com.telvozo.sjmediamir.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * <p>Класс предназначен для облегчения создания Toast'ов.
 */
public class Toaster {

    private Context context;

    public Toaster(Context context) {
        this.context = context;
    }

    public void toastLong(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * messageResId must name a string resource, or getString throws Resources.NotFoundException
     * before any toast appears.
     */
    public void toastLong(int messageResId) {
        Toast.makeText(this.context, this.context.getString(messageResId), Toast.LENGTH_LONG).show();
    }

    public void toastShort(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
    }

    public void toastShort(int messageResId) {
        Toast.makeText(this.context, this.context.getString(messageResId), Toast.LENGTH_SHORT).show();
    }

}
