package com.telvozo.sjmediamir.tools.notifications;

import android.app.IntentService;
import android.content.Intent;

import com.telvozo.sjmediamir.VideoActivity;

/**
 * Starts the video screen with the extras of the intent it receives, on the service's worker thread.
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
        // The received intent names this service, so its extras go to the video screen, in a new
        // task since a service has none.
        startActivity(new Intent(intent).setClass(this, VideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

    }


}
