/*
 * Runs XmlReader over the content files that TestContent.start places and checks one model for
 * each file kind. The kinds are menu with slider, map markers, gallery, photo info, subscriptions,
 * notifications, server parameters, trade points and help overlays. Most asserts pin values that
 * must come from those content files, so editing the files means editing the expected values here.
 * The last test shows that reading a file as the wrong kind gives null and leaves an exception
 * report on the card.
 */
package com.telvozo.sjmediamir.tools;

import com.telvozo.sjmediamir.TestContent;
import com.telvozo.sjmediamir.models.gallery.Gallery;
import com.telvozo.sjmediamir.models.help_overlays.HelpOverlays;
import com.telvozo.sjmediamir.models.map.Map;
import com.telvozo.sjmediamir.models.map.MapMarker;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.models.notifications.GeoNotification;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfo;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.models.slider.Slider;
import com.telvozo.sjmediamir.models.subscriptions.SubscriptionTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * XmlReader turns each kind of content file into the model the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlReaderTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own reader over the
     * Robolectric application.
     */
    private final XmlReader reader = new XmlReader(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // Names every content file the tests read; the notifications, server and help overlay
        // reads below pass no file name.
        TestContent.start("main.xml", "slider.xml", "map.xml", "gallery.xml", "photo_info.xml",
                "subscriptions.xml", "notifications.xml", "server.xml", "trade_points.xml", "help_overlays.xml");
    }

    @Test
    public void menuAndItsSlider() {
        Menu menu = reader.getMenuStructure("main.xml");
        assertTrue(menu.hasSlidingMenu());
        // The first item points back to main.xml itself and the second is an external link.
        Item again = menu.getItems().get(0), site = menu.getItems().get(1);
        assertEquals("main.xml", again.getFileName());
        // getTextColor returns a boxed value, so the cast lets assertEquals compare two ints; the
        // colours are full-alpha ARGB values.
        assertEquals(0xffff0000, (int) again.getTextColor());
        assertEquals(0xff112233, (int) site.getTextColor());
        assertEquals(Item.TYPE_EXTERNAL, site.getType());
        assertEquals("alt.html", site.getAlternativeUrl());
        // The phone comes from the first entry of the navigation bar container, not from a menu
        // item.
        assertEquals("123", menu.getNavigationBarContainer().get(0).getPhone());

        Slider slider = reader.getSliderStructure(menu.getSliderFileName());
        assertEquals("pic/one.png", slider.getSliderElements().get(0).getPictureUrl());
        assertEquals("one.html", slider.getSliderElements().get(0).getAssociatedItem().getFileName());
        // A slider element with no linked item yields null rather than an empty Item.
        assertNull(slider.getSliderElements().get(1).getAssociatedItem());
    }

    @Test
    public void mapMarkersGetTheirTypes() {
        Map map = reader.getMapStructure("map.xml");
        // A delta of 0 means the parsed coordinate must match exactly.
        assertEquals(50.45, map.getStartLat(), 0);
        // Markers are looked up by their type key, and each marker carries its type object with
        // the display name.
        MapMarker marker = map.getMarkersByType("shop").get(0);
        assertEquals("Shops", marker.getType().getName());
        assertEquals(50.1, marker.getLat(), 0);
        assertEquals(30.2, marker.getLon(), 0);
        assertEquals(Item.TYPE_EXTERNAL, marker.getItemHtmlType());
    }

    @Test
    public void galleryPhotosFallBackToTheirPreviews() {
        Gallery gallery = reader.getGalleryStructure("gallery.xml");
        assertEquals(2, gallery.getImagesInLine());
        assertTrue(gallery.isOnlySlideShow());
        assertEquals("A", gallery.getGalleryPhotoElements().get(0).getDescription());
        // The first photo's preview path is read directly; the second photo's
        // getPhotoUrlIfPossible gives its preview path "pic/b_s.jpg".
        assertEquals("pic/a_s.jpg", gallery.getGalleryPhotoElements().get(0).getPreviewUrlIfPossible());
        assertEquals("pic/b_s.jpg", gallery.getGalleryPhotoElements().get(1).getPhotoUrlIfPossible());
    }

    @Test
    public void photoInfoPaneAndFields() {
        PhotoInfo photoInfo = reader.getPhotoInfoStructure("photo_info.xml");
        assertFalse(photoInfo.isShowPhoto());
        assertEquals("pane.png", photoInfo.getActionPane().getBackground());
        assertEquals("share.html", photoInfo.getActionPane().get(0).getFileName());
        // getTypeFromXml returns the field type as text, as written in the file.
        assertEquals("text", photoInfo.getFields().get(0).getTypeFromXml());
    }

    @Test
    public void subscriptionTagOfAFile() {
        SubscriptionTag tag = reader.getSubscriptionsStructure("subscriptions.xml").getTag("news.html");
        assertEquals("News", tag.getTitle());
        // The title colour is unboxed to int, as with the menu colours.
        assertEquals(0xff00ff00, (int) tag.getTitleColor());
    }

    @Test
    public void geoNotificationSpansWholeDays() throws Exception {
        GeoNotification notification = reader.getNotificationsStructure().getGeoNotifications().get(0);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // The notification spans whole days: from 00:00 on its first day to 23:59 on its last, and
        // the two days 5 and 6 March match a period of 2.
        assertEquals(format.parse("05.03.2017 00:00"), notification.getDateFrom());
        assertEquals(format.parse("06.03.2017 23:59"), notification.getDateTo());
        assertEquals(100, (int) notification.getRadius());
        assertEquals(2, (int) notification.getPeriodInDays());
        assertEquals("near.html", notification.getAssociatedItem().getFileName());
    }

    @Test
    public void serverTradePointsAndHelpOverlays() {
        ServerParameters server = reader.getServerParametersStructure();
        assertEquals("http://api.example/", server.getApiUrl());
        assertEquals("vk", server.getAuthType());
        assertTrue(server.isReg());
        // Only the presence of the mail parameters is checked, not their values.
        assertNotNull(server.getMailParameters());

        // Trade points are grouped by id; the first item of group "g7" must come out as a map
        // item.
        Item shop = reader.getTradePointsStructure("trade_points.xml").getGroupById("g7").getItems().get(0);
        assertEquals("Shop 1", shop.getTitle());
        assertEquals(Item.TYPE_MAP, shop.getType());

        HelpOverlays overlays = reader.getHelpOverlaysStructure();
        // The overlays keep their order, so index 1 is the second one.
        assertEquals(2, overlays.size());
        assertEquals("second", overlays.get(1).getId());
    }

    @Test
    public void fileOfAnotherKindGivesNullAndAReport() {
        // main.xml is a menu, so reading it as a slider gives null, and the report is written to
        // the "exceptions" folder under a name built from the file name.
        assertNull(reader.getSliderStructure("main.xml"));
        assertTrue(new File(new FileManager(RuntimeEnvironment.getApplication(), "exceptions")
                .makeUriFromStr("exception on main_xml.txt").getPath()).exists());
    }
}
