/*
 * Returns the Dropbox helper when Constants enables Dropbox, and the server API helper otherwise.
 */
package com.telvozo.sjmediamir.tools.server;

import android.content.Context;

import com.telvozo.sjmediamir.tools.Constants;

public abstract class ApiChooser
{
    public static ApiHelper getApiHelper(Context context)
    {
        return Constants.isUseDropbox() ? new DropBoxApiHelper(context) : new ServerApiHelper(context);
    }
}
