/*
 * Application entry point that, when the process starts, sets up push notifications, the VK and
 * Facebook SDKs, Yandex Metrica analytics and a custom uncaught-exception handler, and keeps the
 * application context in a static field for code that has no context of its own. Background
 * location updates start only when a notifications.xml file already exists in the app's "xml"
 * directory.
 */
package com.telvozo.sjmediamir;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.pushbots.push.Pushbots;
import com.telvozo.sjmediamir.tools.CustomExceptionHandler;
import com.telvozo.sjmediamir.tools.FileManager;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;
import com.yandex.metrica.YandexMetrica;

import java.io.File;

public class ThisApp extends MultiDexApplication {
    /**
     * Set in onCreate, so getContext returns null if it is called before the application has been
     * created.
     */
    private static Context context;
    /**
     * The token-change callback is empty, so tracking has no effect beyond the SDK's own handling.
     */
    private VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(@Nullable VKAccessToken oldToken, @Nullable VKAccessToken newToken) {

        }
    };
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        //pushbots
        Pushbots pushBots = Pushbots.sharedInstance();
        pushBots.init(this);
        vkAccessTokenTracker.startTracking();
        VKSdk.initialize(this);
        FacebookSdk.sdkInitialize(this);
        //yandex
        YandexMetrica.activate(this, getString(R.string.yandex_api_key));
        YandexMetrica.enableActivityAutoTracking(this);

        // Installed after every SDK is initialised, so this handler replaces the default for all
        // threads from here on.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));

        //launch location services
        FileManager fileManager = new FileManager(this,"xml");
        // notifications.xml serves as the switch for location tracking: without it the location
        // library is never initialised.
        File file = new File(fileManager.makeUriFromStr("notifications.xml").getPath());
        if(file.exists()) {
            try {
                LocationLibrary.initialiseLibrary(this, 150000L, 300000, getPackageName());
                LocationLibrary.forceLocationUpdate(this);
            }
            catch(UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    public static Context getContext() {
        return context;
    }
}
