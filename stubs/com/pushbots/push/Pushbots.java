// Stand-in for the Pushbots push service SDK: it keeps the tags the device is subscribed to and delivers
// nothing, since there is no push server here.
package com.pushbots.push;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class Pushbots {

    private static Pushbots instance;

    private final Set<String> tags = new LinkedHashSet<>();

    private Pushbots() {
    }

    public static synchronized Pushbots sharedInstance() {
        if (instance == null) {
            instance = new Pushbots();
        }
        return instance;
    }

    /**
     * There is nothing to set up without a push server.
     */
    public void init(Context context) {
    }

    /**
     * The registration id is issued by the push server on registration; no server is reached here,
     * so the device never gets one.
     */
    public String regID() {
        return null;
    }

    public synchronized void tag(String tag) {
        tags.add(tag);
    }

    public synchronized void untag(String tag) {
        tags.remove(tag);
    }

    /**
     * The tags the device is subscribed to, in the order they were added.
     */
    public synchronized Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }
}
