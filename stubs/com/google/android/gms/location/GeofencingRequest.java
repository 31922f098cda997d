// Stand-in for Google Play services location: the geofences to monitor, with the transitions that
// fire at once for a device already inside one.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

    public static final int INITIAL_TRIGGER_ENTER = 1;
    public static final int INITIAL_TRIGGER_DWELL = 4;

    private final List<Geofence> geofences;
    final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
    }

    public List<Geofence> getGeofences() {
        return new ArrayList<>(geofences);
    }

    public static class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        /**
         * Defaults to 0 here; Play services defaults to INITIAL_TRIGGER_ENTER |
         * INITIAL_TRIGGER_DWELL.
         */
        private int initialTrigger;

        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        /**
         * An empty request builds here; Play services throws.
         */
        public GeofencingRequest build() {
            return new GeofencingRequest(geofences, initialTrigger);
        }
    }
}
