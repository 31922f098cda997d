/*
 * On every broadcast it receives, asks NotificationHelper to send reports with a notification; the
 * intent's contents are not read.
 */
package com.telvozo.sjmediamir.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvozo.sjmediamir.tools.notifications.NotificationHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationHelper(context).sendReportsWithNotification();
    }
}
