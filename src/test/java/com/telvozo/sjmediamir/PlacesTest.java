/*
 * Checks the places features under Robolectric. These are the map screen with its markers, type
 * filter buttons and info window, and the choose-position map returning a point. They also include
 * geofence registration and the notifications a transition raises, the location library start-up
 * in the application, and LocationHelper's last known location and geocoder. Before each test
 * TestContent.start runs and both location permissions are granted. Some tests serve stubs/content
 * through launchApp; others write files straight into the app's xml folder with put. Geofences and
 * notifications are read back through requestIds and notifications, and transitions are fed in by
 * building the intent service by hand with handTransition.
 */
package com.telvozo.sjmediamir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.LocationHelper;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.geofences.GeofenceTransitionsIntentService;
import com.telvozo.sjmediamir.tools.geofences.GeofencesHelper;
import com.telvozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The places jobs: the map with markers, choosing a position, geofence notifications and the location start-up.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The test casts this application to ThisApp to run its onCreate again.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final StartApp start = new StartApp();
    private StubServer server;

    @Before
    public void newProcess() throws Exception {
        // the app's singletons of an earlier test would still hold that test's application and database
        TestContent.start();
        // Granted here for every test; the tests that need a permission missing deny it
        // themselves.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
        System.clearProperty("sjmediamir.server.url");
    }

    @Test
    public void mapShowsMarkersFiltersThemByTypeAndOpensTheInfoWindow() throws Exception {
        launchApp();
        StartApp.waitFor(() -> StartApp.find(start.current().getWindow().getDecorView(), "Places", false) != null, 10000);
        start.tap("Places");
        start.waitForNextScreen(5000);
        // places.xml arrives after the tap, so the test polls XmlReader until it parses, then
        // opens the file's first item through its typed intent.
        StartApp.waitFor(() -> new XmlReader(app).getMenuStructure("places.xml") != null, 5000);
        Item item = new XmlReader(app).getMenuStructure("places.xml").getItems().get(0);
        start.launch(new OnClickHelper(start.current(), item).getTypedIntent());
        Activity activity = start.current();
        GoogleMap map = StartApp.mapOf(activity);
        StartApp.waitFor(() -> map.getMarkers().size() == 4, 5000);
        assertEquals("[Coffee House, Tea Room, Summer Garden, Pond Park]", titles(map));
        // The camera target is compared with a delta of 0, so the map must centre exactly on the
        // file's longitude.
        assertEquals(53.2115, map.getCameraPosition().target.longitude, 0);

        // A type button toggles its markers: the first Cafes tap hides the two cafes and leaves
        // the parks, Parks then hides the parks, and a second Cafes tap brings the cafes back.
        start.tap("Cafes");
        assertEquals("[Summer Garden, Pond Park]", titles(map));
        start.tap("Parks");
        assertEquals("[]", titles(map));
        start.tap("Cafes");
        assertEquals("[Coffee House, Tea Room]", titles(map));

        // Tea Room has a description but no page: the arrow is hidden and clicking the info window
        // starts nothing.
        map.clickMarker(map.getMarkers().get(1));
        assertEquals("Tea from twelve countries", text(activity, R.id.description));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrow_right).getVisibility());
        map.clickInfoWindow();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Coffee House has a page, so the arrow shows and the info window opens HtmlActivity with
        // that page's file name.
        map.clickMarker(map.getMarkers().get(0));
        assertEquals("Coffee House", text(activity, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_right).getVisibility());
        map.clickInfoWindow();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("places_coffee_house.html", page.getStringExtra("file_name"));
    }

    @Test
    public void choosePositionReturnsTheTappedPoint() throws Exception {
        launchApp();
        // the item that the photo info form makes for its location field
        Item item = new Item();
        item.setType(Item.TYPE_MAP);
        item.setMapType("choose_position");
        // Setting a request code makes the map start for a result, which Save then sets.
        new OnClickHelper(start.current(), item).setRequestCode(0).doListenerActions();
        start.waitForNextScreen(5000);
        Activity activity = start.current();
        GoogleMap map = StartApp.mapOf(activity);
        // The Save button is polled until shown, for up to 5 seconds.
        StartApp.waitFor(() -> activity.findViewById(R.id.save_map_type_button).isShown(), 5000);

        // Save with no point chosen shows a toast and leaves the map open.
        start.tap("Save");
        assertEquals("Пожалуйста, укажите точку на карте", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Two taps leave one marker: a new tap replaces the earlier point, and the result carries
        // only the last one.
        map.clickMap(new LatLng(56.1, 53.1));
        map.clickMap(new LatLng(56.8447, 53.2211));
        assertEquals(1, map.getMarkers().size());
        start.tap("Save");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(56.8447, result.getDoubleExtra("latitude", 0), 0);
        assertEquals(53.2211, result.getDoubleExtra("longitude", 0), 0);
    }

    @Test
    public void geofenceTransitionShowsTheNotificationOfTheFile() throws Exception {
        launchApp();
        // The geofences are registered after launch, asynchronously, so the test waits for both
        // request ids.
        StartApp.waitFor(() -> requestIds().containsAll(Arrays.asList("coffee_house", "summer_garden")), 10000);
        assertTrue(requestIds().containsAll(Arrays.asList("coffee_house", "summer_garden")));

        handTransition("summer_garden");
        List<Notification> notifications = notifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Summer Garden", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The fountains are on today", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent of the notification's content intent opens MapActivity on
        // places_map.xml.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("places_map.xml", open.getStringExtra("file_name"));
    }

    @Test
    public void locationStartsWithTheAppWhenTheNotificationsFileIsThere() throws Exception {
        // Recording the count first lets the test check that onCreate without notifications.xml
        // forces no update.
        int updates = LocationLibrary.getForcedUpdateCount();
        ((ThisApp) app).onCreate();
        assertEquals(updates, LocationLibrary.getForcedUpdateCount());

        // Once notifications.xml is in the xml folder, a second onCreate initialises the library
        // and forces exactly one update.
        File file = put("notifications.xml", Files.newInputStream(Paths.get("stubs/content/sjmediamir/xml/notifications.xml")));
        ((ThisApp) app).onCreate();
        assertTrue(file.exists());
        assertTrue(LocationLibrary.isInitialised());
        assertEquals(updates + 1, LocationLibrary.getForcedUpdateCount());
    }

    @Test
    public void mapWithOneTypeHasNoFilterAndShowsMarkersWithoutAKnownType() throws Exception {
        // No server runs here; the map file comes from the test resources and the item is built by
        // hand.
        put("map_rules.xml", resource("map_rules.xml"));
        Item item = new Item();
        item.setType(Item.TYPE_MAP);
        item.setFileName("map_rules.xml");
        start.launch(new OnClickHelper(app, item).getTypedIntent());
        Activity activity = start.current();
        GoogleMap map = StartApp.mapOf(activity);
        StartApp.waitFor(() -> !map.getMarkers().isEmpty(), 5000);

        // Markers keep file order and include those whose type is unknown or missing.
        assertEquals("[Typed, Unknown type, No type]", titles(map));
        // Only the typed marker gets an icon; the marker with an unknown type has none.
        assertEquals(240f, map.getMarkers().get(0).getIcon().getHue(), 0);
        assertNull(map.getMarkers().get(1).getIcon());
        // With a single type the container gets no filter buttons.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.type_button_container)).getChildCount());
        assertEquals(56.8558, map.getCameraPosition().target.latitude, 0);

        // The description view is shown for a marker that has a description and GONE for one
        // without.
        map.clickMarker(map.getMarkers().get(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.description).getVisibility());
        map.clickMarker(map.getMarkers().get(2));
        assertEquals("No type", text(activity, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.description).getVisibility());
    }

    @Test
    public void transitionsNotifyOnlyForKnownGeofencesInsideTheirDatesAndPeriod() throws Exception {
        put("notifications.xml", resource("notifications.xml"));
        // With fine location denied, startGeofences registers nothing, so plain is missing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new GeofencesHelper(app).startGeofences(new XmlReader(app).getNotificationsStructure().getGeoNotifications());
        StartApp.idle();
        assertFalse(requestIds().contains("plain"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new GeofencesHelper(app).startGeofences(new XmlReader(app).getNotificationsStructure().getGeoNotifications());
        StartApp.idle();
        assertTrue(requestIds().containsAll(Arrays.asList("titled", "plain", "expired", "reversed")));

        // This intent carries an error code, and the expired and reversed transitions follow it.
        // None of the three raises a notification, and the bad date from the file is written to
        // the incorrect dates report in the exceptions folder.
        Intent failed = new Intent(app, GeofenceTransitionsIntentService.class);
        GeofencingEvent.putTriggeringGeofences(failed, "titled");
        GeofencingEvent.putErrorCode(failed, 1000);
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, failed).create().handleIntent();
        handTransition("expired", "reversed");
        assertEquals(0, notifications().size());
        File report = new File(new FileManager(app, "exceptions").makeUriFromStr("incorrect dates.txt").getPath());
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains("31-12-2030"));

        // "titled" has a period of 0 days and is shown again; "plain" has none and is shown only once
        handTransition("titled", "plain");
        assertEquals(2, notifications().size());
        // The content intents are taken before cancelAll, because cancelling removes the
        // notifications they come from.
        Intent shop = shadowOf(notificationOf("Near the shop").contentIntent).getSavedIntent();
        Intent plain = shadowOf(notificationOf("Plain").contentIntent).getSavedIntent();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // In the second round only titled notifies again, with its own text, so one notification
        // is left.
        handTransition("titled", "plain");
        assertEquals(1, notifications().size());
        assertEquals("Open till eight", notificationOf("Near the shop").extras.getString(Notification.EXTRA_TEXT));

        assertEquals(HtmlActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("The shop", shop.getStringExtra("name"));
        // The plain notification, which has no page, opens the loading screen.
        assertEquals(LoadingActivity.class.getName(), plain.getComponent().getClassName());
    }

    @Test
    public void lastKnownLocationNeedsAPermissionAndPrefersGps() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With network and passive fixes but none from GPS, the network fix is returned; once GPS
        // has a fix, it is preferred.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER));
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location(LocationManager.PASSIVE_PROVIDER));
        assertEquals(LocationManager.NETWORK_PROVIDER, new LocationHelper(app).getLastKnownLocation().getProvider());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER));
        assertEquals(LocationManager.GPS_PROVIDER, new LocationHelper(app).getLastKnownLocation().getProvider());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Without either location permission no fix is returned at all.
        assertNull(new LocationHelper(app).getLastKnownLocation());
    }

    @Test
    @Config(shadows = GeocoderWithoutAnswer.class)
    public void placeHasNoNameWhenTheGeocoderAnswersNothing() {
        assertNull(new LocationHelper(app).getLocationName(56.8501, 53.2040));
    }

    /** A device's geocoder without a backend, which answers null. */
    @Implements(Geocoder.class)
    public static class GeocoderWithoutAnswer {
        /**
         * Installed through the Config shadows on the test, it replaces Geocoder.getFromLocation;
         * a null list makes getLocationName return null.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return null;
        }
    }

    private void launchApp() throws Exception {
        // Each call serves a fresh copy of stubs/content, and keeps the server so that stopServer
        // can stop it.
        File content = temp.newFolder();
        StartApp.copy(new File("stubs/content"), content);
        server = StartApp.serve(content);
        start.launchApp();
    }

    /** Puts the file into the app's xml folder, as the sync would. */
    private File put(String name, InputStream in) throws Exception {
        // FileManager resolves the same xml folder that the app reads; parent folders are created
        // because no sync has made them yet.
        File file = new File(new FileManager(app, "xml").makeUriFromStr(name).getPath());
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream that the caller handed in, once it has been copied.
        try (InputStream content = in) {
            Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private InputStream resource(String name) {
        // The leading slash makes the path absolute on the classpath, under the places folder of
        // the test resources.
        return getClass().getResourceAsStream("/places/" + name);
    }

    private static String titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        // List toString gives the bracketed, comma-separated form that the assertions compare.
        return titles.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> requestIds() {
        List<String> ids = new ArrayList<>();
        // Collects the request id of every geofence the geofencing api has registered.
        for (Geofence geofence : LocationServices.GeofencingApi.getGeofences())
            ids.add(geofence.getRequestId());
        return ids;
    }

    private void handTransition(String... ids) {
        Intent intent = new Intent(app, GeofenceTransitionsIntentService.class);
        GeofencingEvent.putTriggeringGeofences(intent, ids);
        // create().handleIntent runs the service's handling synchronously on the test thread, so
        // notifications can be checked right after.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, intent).create().handleIntent();
    }

    private List<Notification> notifications() {
        // Every notification posted and not cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notificationOf(String title) {
        for (Notification notification : notifications())
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE)))
                return notification;
        // Null when no notification has that title.
        return null;
    }

    private static Location location(String provider) {
        Location location = new Location(provider);
        // All the fixes share the same coordinates, so they differ only by provider, which is what
        // the assertions compare.
        location.setLatitude(56.85);
        location.setLongitude(53.2);
        return location;
    }
}
