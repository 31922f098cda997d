package com.telvozo.sjmediamir.tools.notifications;

import android.app.IntentService;
import android.content.Intent;

/**
 * Starts the activity described by the intent it receives, on the service's worker thread.
 */
public class VideoIntentService extends IntentService {


    public VideoIntentService(String name) {
        super(name);
    }

    public VideoIntentService() {
        super("video service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The received intent is launched as it is, so it must name an activity.
        startActivity(intent);

    }


}
