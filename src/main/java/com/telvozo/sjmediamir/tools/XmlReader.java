/*
 * Loads XML configuration text through the inherited content reader and turns it into the app's
 * model objects. Each public get...Structure wrapper names a directory, a file and a Simple XML
 * root class. getStructure fetches the text, binds it with a Persister, then picks the matching
 * private converter by checking the runtime type of the parsed root. The converters copy fields
 * from the XML binding objects into new models, skipping sections that are absent, and hand item
 * and group building to Item.fromXml and Group.fromXml. Exceptions thrown while binding or
 * converting are printed and written to a per-file report under an exceptions directory, and
 * callers see them only as a null result.
 */
package com.telvozo.sjmediamir.tools;

import android.content.Context;

import com.telvozo.sjmediamir.models.NavigationBarContainer;
import com.telvozo.sjmediamir.models.gallery.Gallery;
import com.telvozo.sjmediamir.models.gallery.GalleryPhotoElement;
import com.telvozo.sjmediamir.models.help_overlays.HelpOverlays;
import com.telvozo.sjmediamir.models.help_overlays.Overlay;
import com.telvozo.sjmediamir.models.map.Map;
import com.telvozo.sjmediamir.models.map.MapMarker;
import com.telvozo.sjmediamir.models.map.MarkerType;
import com.telvozo.sjmediamir.models.menu.Group;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.models.notifications.GeoNotification;
import com.telvozo.sjmediamir.models.notifications.Notifications;
import com.telvozo.sjmediamir.models.photo_info.ActionPane;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfo;
import com.telvozo.sjmediamir.models.server.MailParameters;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.models.slider.Slider;
import com.telvozo.sjmediamir.models.slider.SliderElement;
import com.telvozo.sjmediamir.models.subscriptions.SubscriptionTag;
import com.telvozo.sjmediamir.models.subscriptions.Subscriptions;
import com.telvozo.sjmediamir.models.subscriptions.TaggedFile;
import com.telvozo.sjmediamir.models.table.Table;
import com.telvozo.sjmediamir.models.table.TableRowElement;
import com.telvozo.sjmediamir.models.table.TableTitleElement;
import com.telvozo.sjmediamir.models.trade_points.TradePoints;
import com.telvozo.sjmediamir.models.ui_control.ActivityUiControl;
import com.telvozo.sjmediamir.models.version.Version;
import com.telvozo.sjmediamir.xml.gallery.GalleryPhotoXml;
import com.telvozo.sjmediamir.xml.gallery.GalleryRootXml;
import com.telvozo.sjmediamir.xml.help_overlays.HelpOverlaysRootXml;
import com.telvozo.sjmediamir.xml.help_overlays.OverlayXml;
import com.telvozo.sjmediamir.xml.map.MapRootXml;
import com.telvozo.sjmediamir.xml.map.MarkerTypeXml;
import com.telvozo.sjmediamir.xml.map.MarkerXml;
import com.telvozo.sjmediamir.xml.menu.GroupXml;
import com.telvozo.sjmediamir.xml.menu.ItemXml;
import com.telvozo.sjmediamir.xml.menu.MenuRootXml;
import com.telvozo.sjmediamir.xml.notifications.GeoNotificationXml;
import com.telvozo.sjmediamir.xml.notifications.NotificationsRootXml;
import com.telvozo.sjmediamir.xml.photo_info.ActionPaneXml;
import com.telvozo.sjmediamir.xml.photo_info.PhotoInfoRootXml;
import com.telvozo.sjmediamir.xml.server.MailXml;
import com.telvozo.sjmediamir.xml.server.ServerRootXml;
import com.telvozo.sjmediamir.xml.slider.SliderRootXml;
import com.telvozo.sjmediamir.xml.slider.SliderXml;
import com.telvozo.sjmediamir.xml.subscriptions.SubscriptionTagXml;
import com.telvozo.sjmediamir.xml.subscriptions.SubscriptionsRootXml;
import com.telvozo.sjmediamir.xml.subscriptions.TaggedFileXml;
import com.telvozo.sjmediamir.xml.table.CellXml;
import com.telvozo.sjmediamir.xml.table.RowXml;
import com.telvozo.sjmediamir.xml.table.TableRootXml;
import com.telvozo.sjmediamir.xml.table.TitleXml;
import com.telvozo.sjmediamir.xml.trade_points.TradePointsXml;
import com.telvozo.sjmediamir.xml.ui_control.ActivityUiControlXml;
import com.telvozo.sjmediamir.xml.version.VersionRootXml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Holds no state of its own apart from the context kept by ContentReader. Every call here builds a
 * new Persister and new model objects.
 */
public class XmlReader extends ContentReader {
    /**
     * The context is passed to ContentReader. getTableFromXml and writeExceptionToFile later read
     * it through the inherited context field.
     */
    public XmlReader(Context context) {
        super(context);
    }

    /**
     * This is the entry point behind every typed wrapper. It returns Object because the model
     * class differs from the root class T, so callers cast the result. It returns null in four
     * cases: fileName is null, getContent yields no text, binding or conversion throws, or the
     * parsed root matches none of the instanceof branches below.
     */
    public <T> Object getStructure(String typeDir, String fileName, Class<T> rootClass) {
        if (fileName == null) {
            return null;
        }
        // The directory and the file name are adjusted together by SomeMethods.fixFileAndDirNames:
        // index 0 is used as the directory and index 1 as the file. The converters store, and
        // error reports are named after, the adjusted file name rather than the caller's.
        String[] dirAndFile = SomeMethods.fixFileAndDirNames(typeDir, fileName);
        String dir = dirAndFile[0];
        String file = dirAndFile[1];
        String xml = this.getContent(dir, file);
        if (xml != null) {
            Object result = null;
            try {
                // A new Persister is created on each call, so no serializer state is shared
                // between calls. read binds the XML string to rootClass. When the text cannot be
                // bound, the exception lands in the catch below.
                Serializer serializer = new Persister();
                T root = serializer.read(rootClass, xml);
                // Dispatch goes by the runtime type of the parsed root, so the rootClass argument
                // alone decides which converter runs. A root class passed by a wrapper without a
                // matching branch here still binds successfully, but the call returns null.
                if (root instanceof MenuRootXml)
                    result = getMenuFromXml(file, (MenuRootXml) root);
                else if (root instanceof MapRootXml)
                    result = getMapFromXml(file, (MapRootXml) root);
                else if (root instanceof HelpOverlaysRootXml)
                    result = getHelpOverlaysFromXml((HelpOverlaysRootXml) root);
                else if (root instanceof GalleryRootXml)
                    result = getGalleryFromXml(file, (GalleryRootXml) root);
                else if (root instanceof NotificationsRootXml)
                    result = getNotificationsFromXml((NotificationsRootXml) root);
                else if (root instanceof ServerRootXml)
                    result = getServerParametersFromXml((ServerRootXml) root);
                else if (root instanceof SliderRootXml)
                    result = getSliderFromXml((SliderRootXml) root);
                else if (root instanceof SubscriptionsRootXml)
                    result = getSubscriptionsFromXml((SubscriptionsRootXml) root);
                else if (root instanceof TableRootXml)
                    result = getTableFromXml((TableRootXml) root);
                else if (root instanceof VersionRootXml)
                    result = getVersionFromXml((VersionRootXml) root);
                else if (root instanceof PhotoInfoRootXml)
                    result = getPhotoInfoFromXml((PhotoInfoRootXml) root);
                else if (root instanceof TradePointsXml)
                    result = getTradePointsFromXml((TradePointsXml) root);
                else if (root instanceof ActivityUiControlXml)
                    result = getActivityUiControlFromXml((ActivityUiControlXml) root);
            } catch (Exception e) {
                // The failure is both printed and written to a report file named after the XML
                // file. result stays null, so a caller cannot tell a binding error from a missing
                // file.
                e.printStackTrace();
                this.writeExceptionToFile(file, e);
            }
            // On success this is the converter's model. After a caught exception it is null.
            return result;
        }
        return null;
    }

    /**
     * Each typed wrapper pairs a root class with the cast that matches its converter's return
     * type; for example, MenuRootXml leads to getMenuFromXml, which returns a Menu. A null from
     * getStructure passes through the cast unchanged.
     */
    public Menu getMenuStructure(String fileName) {
        return (Menu) this.getStructure("xml", fileName, MenuRootXml.class);
    }

    public Map getMapStructure(String fileName) {
        return (Map) this.getStructure("xml", fileName, MapRootXml.class);
    }

    /**
     * The file name is fixed. The result is also null when the file has no overlay list, because
     * getHelpOverlaysFromXml returns null in that case.
     */
    public HelpOverlays getHelpOverlaysStructure() {
        return (HelpOverlays) this.getStructure("xml", "help_overlays.xml", HelpOverlaysRootXml.class);
    }

    public Gallery getGalleryStructure(String fileName) {
        return (Gallery) this.getStructure("xml", fileName, GalleryRootXml.class);
    }

    public Table getTableStructure(String fileName) {
        return (Table) this.getStructure("xml", fileName, TableRootXml.class);
    }

    public Slider getSliderStructure(String fileName) {
        return (Slider) this.getStructure("xml", fileName, SliderRootXml.class);
    }

    public Notifications getNotificationsStructure() {
        return (Notifications) this.getStructure("xml", "notifications.xml", NotificationsRootXml.class);
    }

    public Subscriptions getSubscriptionsStructure(String fileName) {
        return (Subscriptions) this.getStructure("xml", fileName, SubscriptionsRootXml.class);
    }

    /**
     * Reads the fixed server.xml. Mail credentials are included only when a mail element is
     * present.
     */
    public ServerParameters getServerParametersStructure() {
        return (ServerParameters) this.getStructure("xml", "server.xml", ServerRootXml.class);
    }

    public PhotoInfo getPhotoInfoStructure(String fileName) {
        return (PhotoInfo) this.getStructure("xml", fileName, PhotoInfoRootXml.class);
    }

    public TradePoints getTradePointsStructure(String fileName) {
        return (TradePoints) this.getStructure("xml", fileName, TradePointsXml.class);
    }

    public ActivityUiControl getActivityUiStructure(String fileName) {
        return (ActivityUiControl) this.getStructure("xml", fileName, ActivityUiControlXml.class);
    }

    /**
     * Copies each root attribute onto the new Menu. It then builds items and groups, passing the
     * Menu itself as the second argument of Item.fromXml and Group.fromXml, whereas most other
     * converters here pass null.
     */
    private Menu getMenuFromXml(String fileName, MenuRootXml root) {
        Menu result = new Menu();
        result.setFileName(fileName);
        result.setAuth(root.auth);
        result.setBackground(root.background);
        result.setForeground(root.foreground);
        result.setSliderFileName(root.slider);
        result.setShowSpoiler(root.showSpoiler);
        result.setSubscribesFileName(root.subscriptions);
        result.setSlidingMenuFileName(root.slidingMenu);
        result.setSlidingMenuBackground(root.slidingMenuBackground);
        result.setSlidingMenuTop(root.slidingMenuTop);
        result.setSlidingMenuToggleIcon(root.slidingMenuToggleIcon);
        result.setSlidingMenuToggleColor(root.slidingMenuToggleColor);
        result.setBlockCounts(root.blockCounts);
        result.setBlocksPadding(root.blockPadding);
        result.setBlocksBackgroundColor(root.blockBackgroundColor);
        result.setMenuType(root.menuType);
        result.setTag(root.tag);
        result.setButtonsInLine(root.buttonsInLine);
        result.setTitleBackground(root.titleBackground);
        result.setMainTitleBackground(root.mainTitleBackground);
        result.setTitleTextColor(root.titleTextColor);
        result.setTextBackgroundColor(root.textBackgroundColor);
        result.setTextBackgroundAlpha(root.textBackgroundAlpha);
        result.setDefTextColor(root.defTextColor);
        result.setDefTextColorHover(root.defTextColorHover);
        result.setDefDescriptionColor(root.defDescriptionColor);
        result.setDefDescriptionColorHover(root.defDescriptionColorHover);
        result.setDefIconScaleType(root.defIconScaleType);
        result.setIconMargin(root.iconMargin);
        result.setDefIconHoverUrl(root.defIconHoverUrl);
        result.setRecipientMail(root.recipientMail);
        result.setBasketId(root.basketId);
        result.setCategoryId(root.categoryId);
        result.setConfigurationFile(root.configurationFile);

        // root.associatedItem is passed without a null check, so Item.fromXml receives null when
        // the element is absent.
        result.setAssociatedItem(Item.fromXml(root.associatedItem, result, null));

        // Null entries are skipped for plain items and for navigation bar elements. A list with
        // gaps therefore yields only the present items, in document order.
        if (root.menuElements != null)
            for (ItemXml element : root.menuElements)
                if (element != null) result.addItem(Item.fromXml(element, result, null));
        if (root.navigationBarElements != null)
            for (ItemXml element : root.navigationBarElements)
                if (element != null)
                    result.addNavigationBarElement(Item.fromXml(element, result, null));
        // Group entries are not null-checked here; each one goes straight to Group.fromXml.
        if (root.groupedMenu != null)
            for (GroupXml groupXml : root.groupedMenu)
                result.addGroup(Group.fromXml(groupXml, result));
        return result;
    }

    /**
     * Marker types are built before markers because each marker's setType receives the finished
     * type list along with its own type value. An absent types or markers section still sets an
     * empty list, never null.
     */
    private Map getMapFromXml(String fileName, MapRootXml root) {
        Map result = new Map();

        result.setFileName(fileName);
        result.setStartLat(root.startLat);
        result.setStartLon(root.startLon);
        ArrayList<MarkerType> markerTypes = new ArrayList<MarkerType>();
        if (root.types != null) {
            for (MarkerTypeXml markerTypeXml : root.types) {
                MarkerType type = new MarkerType();
                type.setId(markerTypeXml.id);
                type.setName(markerTypeXml.name);
                type.setColor(markerTypeXml.color);
                markerTypes.add(type);
            }
        }
        result.setMarkerTypes(markerTypes);
        ArrayList<MapMarker> markers = new ArrayList<MapMarker>();
        if (root.markers != null) {
            for (MarkerXml markerXml : root.markers) {
                MapMarker marker = new MapMarker();
                marker.setTitle(markerXml.title);
                marker.setDescription(markerXml.description);
                marker.setIconUrl(markerXml.iconUrl);
                marker.setHtmlUrl(markerXml.htmlUrl);
                marker.setHtmlType(markerXml.htmlType);
                marker.setLat(markerXml.lat);
                marker.setLon(markerXml.lon);
                marker.setType(markerXml.type, markerTypes);
                markers.add(marker);
            }
        }
        result.setMarkers(markers);
        if (root.navigationBarElements != null) {
            for (ItemXml itemXml : root.navigationBarElements) {
                if (itemXml != null) {
                    // Navigation bar items on a map get null as their second Item.fromXml
                    // argument, unlike those built for a menu.
                    result.addNavigationBarElement(Item.fromXml(itemXml, null, null));
                }
            }
        }
        return result;
    }

    /**
     * Photo entries are converted in document order without a per-entry null check. The associated
     * item is built with null as its second argument.
     */
    private Gallery getGalleryFromXml(String fileName, GalleryRootXml root) {
        Gallery result = new Gallery();

        result.setFileName(fileName);
        result.setType(root.type);
        result.setOnlySlideShow(root.onlySlideShow);
        result.setImagesInLine(root.imagesInLine);
        result.setOnPreviewClick(root.onPreviewClick);
        result.setAssociatedItem(Item.fromXml(root.associatedItem, null, null));

        if (root.photos != null) {
            for (GalleryPhotoXml photoXml : root.photos) {
                GalleryPhotoElement element = new GalleryPhotoElement();
                element.setPhotoUrl(photoXml.url);
                element.setPreviewUrl(photoXml.previewUrl);
                element.setDescription(photoXml.description);
                result.addPhotoElement(element);
            }
        }

        return result;
    }

    /**
     * Builds the header cells first and the data rows second. Missing cell values in each row are
     * filled from result.getDefaultValue.
     */
    private Table getTableFromXml(TableRootXml root) {
        Table result = new Table();

        result.setType(root.type);
        result.setTakePhoto(root.takePhoto);
        result.setOkButtonText(root.okButtonText);
        result.setRecipientMail(root.recipientMail);
        result.setBasketId(root.basketId);
        result.setReportVersion(root.reportVersion);
        result.setOutputDir(root.outputDir);
        result.setPriceSum(root.priceSum);
        result.setDescription(root.description);
        result.setAdditionalPrice(root.additionalPrice);
        result.setLimit(root.limit);
        // Receives the whole root object along with the inherited context, not just the fields
        // copied above.
        result.setTypeWithParameters(context, root);

        if (root.title != null) {
            for (TitleXml titleXml : root.title) {
                if (titleXml != null) {
                    Integer num = null;
                    try {
                        // Title indexes are 1-based in the XML and are stored 0-based, so index
                        // "3" becomes 2. A non-numeric or missing index throws
                        // NumberFormatException, which leaves num null, so that title is dropped.
                        num = Integer.parseInt(titleXml.index) - 1;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (num != null) {
                        TableTitleElement element = new TableTitleElement();
                        element.setText(titleXml.text);
                        element.setDefaultValue(titleXml.defaultValue);
                        element.setMinValue(titleXml.minValue);
                        element.setMaxValue(titleXml.maxValue);
                        element.setType(titleXml.type);
                        element.setDbColumnName(titleXml.dbColumnName);
                        element.setWeight(titleXml.weight);
                        result.addTitleElement(num, element);
                    }
                }
            }
        }

        // Taken once, after the title loop, and used below as the target width when padding every
        // row.
        int columnsCount = result.getColumnsCount();
        if (root.rows != null) {
            for (RowXml rowXml : root.rows) {
                if (rowXml != null) {
                    TableRowElement rowElement = new TableRowElement();
                    List<CellXml> cellList = rowXml.cells;
                    // A row with a null or empty cell list is skipped entirely; it is not added
                    // even as a row of defaults.
                    if (cellList != null && cellList.size() != 0) {
                        for (CellXml cellXml : cellList) {
                            if (cellXml != null) {
                                Integer num = null;
                                try {
                                    // Cell indexes are also 1-based, but only positive values are
                                    // decremented. "2" becomes 1, while "0" stays 0 and so targets
                                    // the same slot as "1". A negative value such as "-1" is kept
                                    // unchanged.
                                    num = Integer.parseInt(cellXml.index);
                                    if (num > 0)
                                        num--;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (num != null) {
                                    String value = cellXml.value;
                                    // A cell that is present but has no value takes the default
                                    // for its column index.
                                    if (value == null) {
                                        value = result.getDefaultValue(num);
                                    }
                                    rowElement.addString(num, value);
                                }
                            }
                        }
                        // додавання відсутніх позоцій
                        while (rowElement.size() < columnsCount) {
                            // Padding appends at the current size, so it fills only the tail. For
                            // example, with 4 columns and cells at indexes 0 and 1, defaults are
                            // added at 2 and then 3. A row that already has columnsCount or more
                            // entries gets nothing added.
                            int n = rowElement.size();
                            rowElement.addString(n, result.getDefaultValue(n));
                        }
                        result.addRow(rowElement);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Null entries are skipped. Each notification gets its scalar fields copied, then
     * setTypeWithParameters receives the whole XML entry.
     */
    private Notifications getNotificationsFromXml(NotificationsRootXml root) {
        Notifications result = new Notifications();
        if (root.geoNotifications != null) {
            for (GeoNotificationXml geoXml : root.geoNotifications) {
                if (geoXml != null) {
                    GeoNotification geoNotification = new GeoNotification();
                    geoNotification.setId(geoXml.id);
                    geoNotification.setLatitude(geoXml.lat);
                    geoNotification.setLongitude(geoXml.lon);
                    geoNotification.setRadius(geoXml.radius);
                    geoNotification.setTitle(geoXml.title);
                    geoNotification.setDescription(geoXml.description);
                    geoNotification.setActionBarTitle(geoXml.actionBarTitle);
                    geoNotification.setDateFrom(geoXml.dateFrom);
                    geoNotification.setDateTo(geoXml.dateTo);
                    geoNotification.setDayHourFrom(geoXml.dayHourFrom);
                    geoNotification.setDayHourTo(geoXml.dayHourTo);
                    geoNotification.setPeriodInDays(geoXml.period);
                    geoNotification.setTypeWithParameters(geoXml);
                    result.addGeoNotification(geoNotification);
                }
            }
        }
        return result;
    }

    /**
     * Each non-null slider entry becomes one element with its picture URL and an associated item
     * built with null as its second argument. An absent slider list yields an empty Slider.
     */
    private Slider getSliderFromXml(SliderRootXml root) {
        Slider result = new Slider();
        if (root.sliderXmls != null) {
            for (SliderXml xml : root.sliderXmls) {
                if (xml != null) {
                    SliderElement element = new SliderElement();
                    element.setPictureUrl(xml.url);
                    element.setAssociatedItem(Item.fromXml(xml.associatedItem, null, null));
                    result.addSliderElement(element);
                }
            }
        }
        return result;
    }

    /**
     * When the tag list is absent, setSubscriptionTags is never called, so the model keeps
     * whatever Subscriptions starts with. Likewise, a tag without a file list never receives
     * setTaggedFiles. Null tags and null file entries are skipped.
     */
    private Subscriptions getSubscriptionsFromXml(SubscriptionsRootXml root) {
        Subscriptions result = new Subscriptions();

        List<SubscriptionTagXml> tagsXml = root.subscriptionTagXmls;
        if (tagsXml != null) {
            ArrayList<SubscriptionTag> tags = new ArrayList<SubscriptionTag>();
            for (SubscriptionTagXml tagXml : tagsXml) {
                if (tagXml != null) {
                    SubscriptionTag tag = new SubscriptionTag();
                    tag.setName(tagXml.name);
                    tag.setTitle(tagXml.title);
                    tag.setTitleColor(tagXml.titleColor);
                    tag.setIcon(tagXml.icon);
                    tag.setBackgroundColor(tagXml.backgroundColor);
                    tag.setClickable(tagXml.clickable);
                    List<TaggedFileXml> filesXml = tagXml.taggedFileXmls;
                    if (filesXml != null) {
                        ArrayList<TaggedFile> files = new ArrayList<TaggedFile>();
                        for (TaggedFileXml fileXml : filesXml) {
                            if (fileXml != null) {
                                TaggedFile file = new TaggedFile();
                                file.setFileName(fileXml.file_name);
                                files.add(file);
                            }
                        }
                        tag.setTaggedFiles(files);
                    }
                    tags.add(tag);
                }
            }
            result.setSubscriptionTags(tags);
        }
        return result;
    }

    /**
     * Copies the connection fields directly. Mail parameters are attached only when a mail element
     * exists; otherwise setMailParameters is never called.
     */
    private ServerParameters getServerParametersFromXml(ServerRootXml root) {
        ServerParameters result = new ServerParameters();
        result.setApiUrl(root.apiUrl);
        result.setAuthType(root.authType);
        result.setReg(root.reg);
        result.setRating(root.rating);
        result.setSocialNetworks(root.socialNetworks);
        result.setAppKey(root.appKey);
        MailXml mailXml = root.mail;
        if (mailXml != null) {
            MailParameters mailParameters = new MailParameters();
            mailParameters.setProtocol(mailXml.protocol);
            mailParameters.setHost(mailXml.host);
            mailParameters.setPort(mailXml.port);
            mailParameters.setAddress(mailXml.address);
            mailParameters.setPassword(mailXml.password);
            result.setMailParameters(mailParameters);
        }
        return result;
    }

    /**
     * The generic call is wrapped in its own catch. Any exception escaping getStructure, such as
     * one raised while fetching the content outside that method's try block, then also ends as a
     * null Version instead of propagating.
     */
    public Version getVersionStructure() {
        Version version = null;
        try {
            version = (Version) this.getStructure("xml", "version.xml", VersionRootXml.class);
        } catch (Exception ex) {
            // ignore
        }
        return version;
    }

    private Version getVersionFromXml(VersionRootXml root) {
        Version version = new Version();
        version.setVersion(root.version);
        return version;
    }

    /**
     * Unlike the other converters, this returns null rather than an empty model when the overlay
     * list is absent. Overlay entries themselves are copied without a null check.
     */
    private HelpOverlays getHelpOverlaysFromXml(HelpOverlaysRootXml root) {
        HelpOverlays result = null;
        if (root.overlays != null) {
            result = new HelpOverlays();
            for (OverlayXml overlayXml : root.overlays) {
                Overlay overlay = new Overlay();
                overlay.setId(overlayXml.id);
                overlay.setFileName(overlayXml.fileName);
                overlay.setType(overlayXml.type);
                overlay.setPicName(overlayXml.picName);
                overlay.setAfter(overlayXml.after);
                result.add(overlay);
            }
        }
        return result;
    }

    /**
     * Buttons, fields and the navigation bar are set only when their lists exist. The action pane
     * is created whenever its element exists, and its items go through convertItemListFromXml,
     * which returns null for an absent list.
     */
    private PhotoInfo getPhotoInfoFromXml(PhotoInfoRootXml root) {
        PhotoInfo result = new PhotoInfo();
        result.setShowPhoto(root.showPhoto);
        ActionPaneXml actionPaneXml = root.actionPane;
        if (actionPaneXml != null) {
            ActionPane actionPane = new ActionPane();
            actionPane.addAll(convertItemListFromXml(actionPaneXml.items));
            actionPane.setBackground(actionPaneXml.background);
            result.setActionPane(actionPane);
        }
        if (root.buttons != null) {
            result.setButtons(convertItemListFromXml(root.buttons));
        }
        if (root.fields != null) {
            result.setFields(convertItemListFromXml(root.fields));
        }
        if (root.navigationBarElements != null) {
            NavigationBarContainer navigationBarContainer = new NavigationBarContainer();
            navigationBarContainer.addAll(convertItemListFromXml(root.navigationBarElements));
            result.setNavigationBarContainer(navigationBarContainer);
        }
        return result;
    }

    private TradePoints getTradePointsFromXml(TradePointsXml root) {
        TradePoints result = new TradePoints();
        if (root.groups != null) {
            for (GroupXml groupXml : root.groups) {
                result.addGroup(Group.fromXml(groupXml, null));
            }
        }
        return result;
    }

    private ActivityUiControl getActivityUiControlFromXml(ActivityUiControlXml root) {
        ActivityUiControl result = new ActivityUiControl();

        result.setBackground(root.background);

        // Only the exact lowercase string "false" hides the action bar. A missing attribute,
        // "False" or any other text leaves it shown.
        String showActionBar = root.showActionBar;
        if (showActionBar != null && showActionBar.equals("false"))
            result.setShowActionBar(false);
        else
            result.setShowActionBar(true);

        // All three lists are always set, and each is empty when its section is absent. Entries
        // are passed to Item.fromXml without a null check.
        List<Item> fieldsList = new ArrayList<Item>();
        if (root.fieldsList != null) {
            for (ItemXml xml : root.fieldsList) {
                fieldsList.add(Item.fromXml(xml, null, null));
            }
        }
        result.setFieldsList(fieldsList);

        List<Item> buttonsList = new ArrayList<Item>();
        if (root.buttonsList != null) {
            for (ItemXml xml : root.buttonsList) {
                buttonsList.add(Item.fromXml(xml, null, null));
            }
        }
        result.setButtonsList(buttonsList);

        List<Item> socialNetButtonsList = new ArrayList<Item>();
        if (root.socialNetsButtonsList != null) {
            for (ItemXml xml : root.socialNetsButtonsList) {
                socialNetButtonsList.add(Item.fromXml(xml, null, null));
            }
        }
        result.setSocialNetButtonsList(socialNetButtonsList);

        return result;
    }

    /**
     * Returns null for a null list instead of an empty one. Otherwise the result holds one Item
     * per entry, in order, each built with null as its second argument.
     */
    private ArrayList<Item> convertItemListFromXml(List<ItemXml> list) {
        if (list != null) {
            ArrayList<Item> items = new ArrayList<Item>();
            for (ItemXml itemXml : list) {
                items.add(Item.fromXml(itemXml, null, null));
            }
            return items;
        } else {
            return null;
        }
    }

    /**
     * The report path comes from the adjusted file name with every dot replaced by an underscore,
     * so "menu.xml" yields "exception on menu_xml.txt" inside the exceptions directory that
     * FileManager resolves. Repeated failures on the same file use the same report name.
     */
    private void writeExceptionToFile(String file, Exception e) {
        FileManager f = new  FileManager(context, "exceptions");
        file = file.replace(".", "_");
        String url = f.makeUriFromStr("exception on " + file + ".txt").getPath();
        FileWriter fw = new FileWriter();
        fw.writeReport(url, fw.createExceptionReport(e, false));
    }
}
