/*
 * Callback that acts on a non-null message and may throw IllegalArgumentException.
 */
package com.telvozo.sjmediamir.models.menu;

import android.support.annotation.NonNull;

public interface TypedListener {

    public void doTypedActions(@NonNull String message) throws IllegalArgumentException;
}
