/*
 * Holds one geo-notification: a point with a radius, display texts, a day range with optional
 * day-hour bounds and a period, and the menu Item it leads to. Number setters take either typed
 * values or strings that NumberParser converts. Date setters keep the raw text and also parse a
 * Date from it, so both forms can be read back. setTypeWithParameters maps the XML form onto the
 * associated Item by way of an ItemXml.
 */
package com.telvozo.sjmediamir.models.notifications;

import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.DateFormatter;
import com.telvozo.sjmediamir.tools.NumberParser;
import com.telvozo.sjmediamir.xml.menu.ItemXml;
import com.telvozo.sjmediamir.xml.notifications.GeoNotificationXml;

import java.util.Date;

public class GeoNotification {
    /**
     * Created here and never replaced, since there is no setter, so getAssociatedItem does not
     * return null.
     */
    private Item associatedItem = new Item();
    private String id;
    private Double latitude, longitude;
    private Integer radius;
    private String title, description, actionBarTitle, dayHourFrom, dayHourTo;
    private Date dateFrom, dateTo;
    private Integer periodInDays;
    private String dateToText;
    private String dateFromText;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Overloaded with setLatitude(Double), and the same holds for longitude. A bare null literal
     * argument does not compile because it matches both overloads, so cast it to pick one.
     */
    public void setLatitude(String latitude) {
        this.latitude = NumberParser.parseDouble(latitude);
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = NumberParser.parseDouble(longitude);
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public void setRadius(String radius) {
        this.radius = NumberParser.parseDecimal(radius);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActionBarTitle() {
        return actionBarTitle;
    }

    public void setActionBarTitle(String actionBarTitle) {
        this.actionBarTitle = actionBarTitle;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    /**
     * The text is stored before parsing, so getDateFromText still returns it when parsing fails.
     * The text is expected as dd-MM-yyyy; prefixing 00:00 and parsing with HH:mm dd-MM-yyyy pins
     * the start to the first minute of that day. Any exception leaves dateFrom null.
     */
    public void setDateFrom(String dateFromText) {
        // save it if something gonna be wrong with date formatter
        this.dateFromText = dateFromText;
        // parse the date
        DateFormatter dateFormatter = new DateFormatter();
        try {
            dateFormatter.setDate("00:00 " + dateFromText, "HH:mm dd-MM-yyyy");
            this.dateFrom = dateFormatter.getDate();
        } catch (Exception e) {
            // well, it is sad, but will not set start date...
            e.printStackTrace();
            this.dateFrom = null;
        }
    }

    public Date getDateTo() {
        return dateTo;
    }

    /**
     * Mirrors setDateFrom but prefixes 23:59, so the range covers the whole last day. The same
     * text given to both setters spans 00:00 to 23:59 of that day. A failure leaves dateTo null
     * and keeps dateToText.
     */
    public void setDateTo(String dateToText) {
        this.dateToText = dateToText;
        DateFormatter dateFormatter = new DateFormatter();
        try {
            dateFormatter.setDate("23:59 " + dateToText, "HH:mm dd-MM-yyyy");
            this.dateTo = dateFormatter.getDate();
        } catch (Exception e) {
            e.printStackTrace();
            this.dateTo = null;
        }
    }

    public String getDateToText() {
        return dateToText;
    }

    public String getDateFromText() {
        return dateFromText;
    }

    public String getDayHourFrom() {
        return dayHourFrom;
    }

    public void setDayHourFrom(String dayHourFrom) {
        this.dayHourFrom = dayHourFrom;
    }

    public String getDayHourTo() {
        return dayHourTo;
    }

    public void setDayHourTo(String dayHourTo) {
        this.dayHourTo = dayHourTo;
    }

    public Integer getPeriodInDays() {
        return periodInDays;
    }

    public void setPeriodInDays(String periodInDays) {
        this.periodInDays = NumberParser.parseDecimal(periodInDays, null);
    }

    public Item getAssociatedItem() {
        return associatedItem;
    }

    /**
     * A null XML marks the item TYPE_INCORRECT. Otherwise the eight target fields (submenu, html,
     * external, phone, map, gallery, priceList and photo) are copied into a new ItemXml, so the
     * menu Item's own handling decides the type. Any other ItemXml field keeps whatever its
     * constructor gave it.
     */
    public void setTypeWithParameters(GeoNotificationXml geoNotificationXml) {
        if (geoNotificationXml == null) {
            associatedItem.setType(Item.TYPE_INCORRECT);
        } else {
            // menu item xml has the some of the result
            ItemXml itemXml = new ItemXml();
            itemXml.submenu = geoNotificationXml.submenu;
            itemXml.html = geoNotificationXml.html;
            itemXml.external = geoNotificationXml.external;
            itemXml.phone = geoNotificationXml.phone;
            itemXml.map = geoNotificationXml.map;
            itemXml.gallery = geoNotificationXml.gallery;
            itemXml.priceList = geoNotificationXml.priceList;
            itemXml.photo = geoNotificationXml.photo;
            associatedItem.setTypeWithParameters(itemXml);
        }
    }
}
