// Stand-in for the VK SDK: hears about every change of the current access token once tracking has
// started.
package com.vk.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class VKAccessTokenTracker {

    private static final List<VKAccessTokenTracker> trackers = new ArrayList<>();

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        synchronized (trackers) {
            if (!trackers.contains(this)) {
                trackers.add(this);
            }
        }
    }

    static void notifyTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
        List<VKAccessTokenTracker> current;
        synchronized (trackers) {
            current = new ArrayList<>(trackers);
        }
        for (VKAccessTokenTracker tracker : current) {
            tracker.onVKAccessTokenChanged(oldToken, newToken);
        }
    }
}
