package com.telvozo.sjmediamir.models.notifications;

import java.util.ArrayList;

/**
 * It describes a set of notifications we can get in the one server answer
 */
public class Notifications {

    // the list of geo-notifications
    private ArrayList<GeoNotification> geoNotifications;

    /**
     * It adds a geo-notification into the list of notifications
     *
     * @param geoNotification the notification to add
     */
    public void addGeoNotification(GeoNotification geoNotification) {
        // The list is created lazily, so getGeoNotifications returns null until the first add, not
        // an empty list.
        if (geoNotifications == null) {
            geoNotifications = new ArrayList<>();
        }
        geoNotifications.add(geoNotification);
    }

    /**
     * It returns list of notifications
     *
     * @return the list, or null if nothing was added
     */
    public ArrayList<GeoNotification> getGeoNotifications() {
        return geoNotifications;
    }
}
