// Stand-in for the LittleFluffy location library: it notes that it was set up and counts the updates
// it is asked for; there is no location hardware here, so it takes no fix and broadcasts no location.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;

public class LocationLibrary {

    private static boolean initialised;
    private static int forcedUpdateCount;

    /**
     * Unlike the library, which uses the alarm frequency, maximum age and broadcast prefix to
     * schedule its updates, this stub ignores all three.
     */
    public static synchronized void initialiseLibrary(Context context, long alarmFrequency, int locationMaximumAge,
                                                      String broadcastPrefix) {
        initialised = true;
    }

    public static synchronized void forceLocationUpdate(Context context) {
        forcedUpdateCount++;
    }

    public static synchronized boolean isInitialised() {
        return initialised;
    }

    public static synchronized int getForcedUpdateCount() {
        return forcedUpdateCount;
    }
}
