// Stand-in for the Yandex Metrica analytics SDK: events are recorded in memory and sent nowhere.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YandexMetrica {

    private static String apiKey;
    private static boolean activityAutoTracking;
    private static final List<Pair<String, String>> events = new ArrayList<>();

    public static void activate(Context context, String apiKey) {
        YandexMetrica.apiKey = apiKey;
    }

    public static void enableActivityAutoTracking(Application application) {
        activityAutoTracking = true;
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        reportEvent(eventName, new JSONObject(attributes).toString());
    }

    public static void reportEvent(String eventName, String jsonValue) {
        synchronized (events) {
            events.add(new Pair<>(eventName, jsonValue));
        }
    }

    /**
     * Every event reported since the process started: its name and its attributes as JSON.
     */
    public static List<Pair<String, String>> getReportedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
