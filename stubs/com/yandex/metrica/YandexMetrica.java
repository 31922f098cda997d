// Stand-in for the Yandex Metrica analytics SDK: there is no analytics server here, so events are sent
// nowhere and nothing is kept.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class YandexMetrica {

    public static void activate(Context context, String apiKey) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
    }

    public static void reportEvent(String eventName, String jsonValue) {
    }
}
