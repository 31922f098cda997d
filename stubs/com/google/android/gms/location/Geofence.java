// Stand-in for Google Play services location: a circular region whose entry or dwell the device
// is asked to report (here: its entry, see GeofencingApi).
package com.google.android.gms.location;

public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;

    private Geofence(Builder builder) {
        this.requestId = builder.requestId;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.radius = builder.radius;
        this.transitionTypes = builder.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * This and setExpirationDuration ignore their argument, which Play services uses for dwell
         * timing and expiry.
         */
        public Builder setLoiteringDelay(int loiteringDelayMs) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /**
         * There is no check for a missing id, region or transitions, which Play services' build
         * rejects.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
