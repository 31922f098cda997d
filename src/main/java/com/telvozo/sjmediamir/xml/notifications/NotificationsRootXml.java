/*
 * Wraps the notifications document: the geo_notifications wrapper element holds the
 * GeoNotificationXml entries, and if the wrapper is absent the list stays null.
 */
package com.telvozo.sjmediamir.xml.notifications;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NotificationsRootXml {

    @ElementList(name = "geo_notifications", required = false)
    public List<GeoNotificationXml> geoNotifications;
}
