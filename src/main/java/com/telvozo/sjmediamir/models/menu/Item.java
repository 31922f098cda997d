/*
 * Builds and holds one menu entry parsed from an ItemXml node. fromXml first takes defaults from
 * the owning Menu and optional Group, then copies the shared attributes, and last calls
 * setTypeWithParameters to fill the type and the fields for that kind. Color attributes arrive as
 * strings and are stored as Integers from NumberParser.parseHexadecimal. Boolean flags are stored
 * by case-insensitive comparison with "true" or "false". The int type is an index into TYPES, so
 * the TYPE_ constants and that array must stay in step. Items are Serializable and can be
 * shallow-copied with clone.
 */
package com.telvozo.sjmediamir.models.menu;

import android.widget.ImageView;

import com.telvozo.sjmediamir.tools.NumberParser;
import com.telvozo.sjmediamir.xml.menu.HtmlXml;
import com.telvozo.sjmediamir.xml.menu.ItemXml;

import java.io.Serializable;

public class Item implements Serializable, Cloneable {
    /**
     * Java serialization compares this value when reading a stored Item, so it must change if the
     * field layout changes incompatibly.
     */
    private static final long serialVersionUID = 0L;

    public static final String HTML_TYPE_REMAINS_PATTERN = "remains_pattern";
    /**
     * The default equals the crop value, so an unset or defaulted scale type resolves to
     * CENTER_CROP in getIconSystemScaleType.
     */
    public static final String SCALE_TYPE_DEFAULT = "crop";
    public static final String SCALE_TYPE_CROP = "crop";
    public static final String SCALE_TYPE_FIT = "fit";
    public static final String SCALE_TYPE_XY = "xy";
    public static final String QR_TYPE_SHOW = "show";
    public static final String QR_TYPE_READ = "read";
    public static final String SETTINGS_TYPE_BABY_ALBUM = "baby_album";
    /**
     * TRUE and FALSE are matched ignoring case by the boolean setters, so "TRUE" and "True" behave
     * like "true".
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    /**
     * Marks an item whose type could not be resolved: a null or unknown type name, a null ItemXml,
     * or an ItemXml with no recognised child element. It is also the value every new instance
     * starts with.
     */
    public static final int TYPE_INCORRECT = -1;
    /**
     * Each constant from 0 to 18 is the index of its name in TYPES; setType(String) depends on
     * this to turn a name into a number.
     */
    public static final int TYPE_SUBMENU = 0;
    public static final int TYPE_HTML = 1;
    public static final int TYPE_EXTERNAL = 2;
    public static final int TYPE_MAP = 3;
    public static final int TYPE_PHONE = 4;
    public static final int TYPE_GALLERY = 5;
    public static final int TYPE_PRICE_LIST = 6;
    public static final int TYPE_PHOTO = 7;
    public static final int TYPE_QR = 8;
    public static final int TYPE_NEW_TOOL = 9;
    public static final int TYPE_SEARCH = 10;
    public static final int TYPE_SUBSCRIPTIONS = 11;
    public static final int TYPE_REGISTRATION = 12;
    public static final int TYPE_AUTH = 13;
    public static final int TYPE_COMMENT = 14;
    public static final int TYPE_VIDEO = 15;
    public static final int TYPE_REPOST = 16;
    public static final int TYPE_PHOTO_INFO = 17;
    public static final int TYPE_SETTINGS = 18;
    /**
     * Order matters: the index of each name is its TYPE_ value, for example "gallery" at index 5
     * equals TYPE_GALLERY. registration, auth, comment and repost can be reached through setType,
     * but setTypeWithParameters never assigns them.
     */
    public static final String[] TYPES = new String[]{"submenu", "html", "external", "map", "phone", "gallery",
            "price_list", "photo", "qr", "new_tool", "search", "subscriptions", "registration", "auth", "comment"
            , "video", "repost", "photo_info", "settings"};

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeFromXml() {
        return typeFromXml;
    }

    public void setTypeFromXml(String typeFromXml) {
        this.typeFromXml = typeFromXml;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = NumberParser.parseHexadecimal(titleColor);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public Integer getHintColor() {
        return hintColor;
    }

    public void setHintColor(String hintColor) {
        this.hintColor = NumberParser.parseHexadecimal(hintColor);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSubBackground() {
        return subBackground;
    }

    public void setSubBackground(String subBackground) {
        this.subBackground = subBackground;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    /**
     * Parses the string with no fallback, so this overload takes whatever Integer the parser
     * returns.
     */
    public void setTextColor(String textColor) {
        setTextColor(NumberParser.parseHexadecimal(textColor));
    }

    /**
     * The default is used only when the explicit value is null. For example, (null, 0xFF000000)
     * stores 0xFF000000, and (0xFFFFFFFF, 0xFF000000) stores 0xFFFFFFFF.
     */
    public void setTextColor(Integer textColor, Integer defTextColor) {
        setTextColor(textColor == null ? defTextColor : textColor);
    }

    /**
     * Parses first, then applies the default if parsing produced null. fromXml uses this to let
     * menu or group colors fill in missing item colors.
     */
    public void setTextColor(String textColor, Integer defTextColor) {
        setTextColor(NumberParser.parseHexadecimal(textColor), defTextColor);
    }

    public Integer getSubTextColor() {
        return subTextColor;
    }

    public void setSubTextColor(String subTextColor) {
        this.subTextColor = NumberParser.parseHexadecimal(subTextColor);
    }

    public Integer getTextColorHover() {
        return textColorHover;
    }

    public void setTextColorHover(Integer textColorHover) {
        this.textColorHover = textColorHover;
    }

    public void setTextColorHover(String textColorHover) {
        setTextColorHover(NumberParser.parseHexadecimal(textColorHover));
    }

    /**
     * Same fallback rule as setTextColor: the default replaces only a null value.
     */
    public void setTextColorHover(Integer textColorHover, Integer defTextColorHover) {
        setTextColorHover(textColorHover == null ? defTextColorHover : textColorHover);
    }

    public void setTextColorHover(String textColorHover, Integer defTextColorHover) {
        setTextColorHover(NumberParser.parseHexadecimal(textColorHover), defTextColorHover);
    }

    public Integer getSubTextColorHover() {
        return subTextColorHover;
    }

    public void setSubTextColorHover(String subTextColorHover) {
        this.subTextColorHover = NumberParser.parseHexadecimal(subTextColorHover);
    }

    public Integer getDescriptionColor() {
        return descriptionColor;
    }

    public void setDescriptionColor(String descriptionColor) {
        this.descriptionColor = NumberParser.parseHexadecimal(descriptionColor);
    }

    public Integer getDescriptionColorHover() {
        return descriptionColorHover;
    }

    public void setDescriptionColorHover(String descriptionColorHover) {
        this.descriptionColorHover = NumberParser.parseHexadecimal(descriptionColorHover);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconHoverUrl() {
        return iconHoverUrl;
    }

    public void setIconHoverUrl(String iconHoverUrl) {
        this.iconHoverUrl = iconHoverUrl;
    }

    /**
     * Maps the stored text to an Android scale type ignoring case: "fit" gives FIT_CENTER and "xy"
     * gives FIT_XY. Anything else, including "crop", null or an unknown word, gives CENTER_CROP.
     */
    public ImageView.ScaleType getIconSystemScaleType() {
        return SCALE_TYPE_FIT.equalsIgnoreCase(iconScaleType) ? ImageView.ScaleType.FIT_CENTER :
                SCALE_TYPE_XY.equalsIgnoreCase(iconScaleType) ? ImageView.ScaleType.FIT_XY :
                        ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Null becomes "crop", so a field set through this setter is never null.
     */
    public void setIconScaleType(String iconScaleType) {
        this.iconScaleType = iconScaleType == null ? SCALE_TYPE_DEFAULT : iconScaleType;
    }

    /**
     * Tries the item value, then the supplied default, then SCALE_TYPE_DEFAULT via the
     * one-argument setter. For example, (null, "fit") stores "fit" and (null, null) stores "crop".
     */
    public void setIconScaleType(String iconScaleType, String defIconScaleType) {
        setIconScaleType(iconScaleType == null ? defIconScaleType : iconScaleType);
    }

    public int getIconMargin() {
        return iconMargin;
    }

    public void setIconMargin(int iconMargin) {
        this.iconMargin = iconMargin;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Searches TYPES linearly, ignoring case, and stores the index of the first match. "HTML"
     * gives 1, "Photo_Info" gives 17, and "foo" or null gives TYPE_INCORRECT.
     */
    public void setType(String type) {
        if (type == null) {
            this.type = TYPE_INCORRECT;
        } else {
            for (int i = 0; i < TYPES.length; i++) {
                String typeStr = TYPES[i];
                if (typeStr.equalsIgnoreCase(type)) {
                    this.type = i;
                    return;
                }
            }
            this.type = TYPE_INCORRECT;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getParentFileName() {
        return parentFileName;
    }

    public void setParentFileName(String parentFileName) {
        this.parentFileName = parentFileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getAlternativeUrl() {
        return alternativeUrl;
    }

    public void setAlternativeUrl(String alternativeUrl) {
        this.alternativeUrl = alternativeUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQrType() {
        return qrType;
    }

    public void setQrType(String qrType) {
        // A missing QR mode falls back to "show"; any other string, even one that matches neither
        // constant, is kept as given.
        this.qrType = qrType == null ? QR_TYPE_SHOW : qrType;
    }

    public String getSettingsType() {
        return settingsType;
    }

    public void setSettingsType(String settingsType) {
        this.settingsType = settingsType;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public String getHtmlType() {
        return htmlType;
    }

    public void setHtmlType(String htmlType) {
        this.htmlType = htmlType;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getSearchDirName() {
        return searchDirName;
    }

    public void setSearchDirName(String searchDirName) {
        this.searchDirName = searchDirName;
    }

    public String getSearchFrom() {
        return searchFrom;
    }

    public void setSearchFrom(String searchFrom) {
        this.searchFrom = searchFrom;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public Integer getSweetTeaReportTimeId() {
        return sweetTeaReportTimeId;
    }

    @SuppressWarnings("unused")
    public void setSweetTeaReportTimeId(Integer sweetTeaReportTimeId) {
        this.sweetTeaReportTimeId = sweetTeaReportTimeId;
    }

    public Integer getMinInterimQueryLength() {
        return minInterimQueryLength;
    }

    /**
     * Stored as an Integer from NumberParser.parseDecimal; the same applies to the result-count
     * setter below.
     */
    public void setMinInterimQueryLength(String minInterimQueryLength) {
        this.minInterimQueryLength = NumberParser.parseDecimal(minInterimQueryLength);
    }

    public Integer getMaxInterimQueryResultCount() {
        return maxInterimQueryResultCount;
    }

    public void setMaxInterimQueryResultCount(String maxInterimQueryResultCount) {
        this.maxInterimQueryResultCount = NumberParser.parseDecimal(maxInterimQueryResultCount);
    }

    public boolean isOverview() {
        return isOverview;
    }

    /**
     * defValue decides how a missing or odd string is read. With true, anything except "false"
     * (null included) turns the flag on. With false, only "true" turns it on. html items pass
     * false and external items pass true, so an attribute left out gives opposite results for the
     * two.
     */
    public void setOverview(String isOverview, boolean defValue) {
        if (defValue) {
            this.isOverview = !FALSE.equalsIgnoreCase(isOverview);
        } else {
            this.isOverview = TRUE.equalsIgnoreCase(isOverview);
        }
    }

    public boolean isGeoLocation() {
        return isGeoLocation;
    }

    /**
     * Only a case-insensitive "true" sets the flag; null, an empty string or any other text leaves
     * it false. The autoplay and device-id setters follow the same rule.
     */
    public void setGeoLocation(String isGeoLocation) {
        this.isGeoLocation = TRUE.equalsIgnoreCase(isGeoLocation);
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public void setAutoPlay(String isAutoPlay) {
        this.isAutoPlay = TRUE.equalsIgnoreCase(isAutoPlay);
    }

    public boolean isUseDeviceId() {
        return isUseDeviceId;
    }

    public void setUseDeviceId(String isDeviceId) {
        this.isUseDeviceId = TRUE.equalsIgnoreCase(isDeviceId);
    }

    public boolean isHasHover() {
        return hasHover;
    }

    public void setHasHover(boolean hasHover) {
        this.hasHover = hasHover;
    }

    /**
     * Set for photo and search items to an item built from their associated ItemXml. That item is
     * created with no menu or group, so it inherits no default colors, hover icon, margin or
     * parent file name.
     */
    public Item getChildItem() {
        return childItem;
    }

    public void setChildItem(Item childItem) {
        this.childItem = childItem;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public Integer getLongTextColor() {
        return longTextColor;
    }

    public void setLongTextColor(String longTextColor) {
        this.longTextColor = NumberParser.parseHexadecimal(longTextColor);
    }

    /**
     * The branches are checked in a fixed order and the first non-null child element wins. For
     * example, an ItemXml with both html and external set becomes TYPE_HTML and the external data
     * is ignored. Each branch sets only the fields for its own kind and leaves the rest as they
     * were.
     */
    public void setTypeWithParameters(ItemXml itemXml) {
        if (itemXml == null) {
            setType(TYPE_INCORRECT);
        } else if (itemXml.submenu != null) {
            setType(TYPE_SUBMENU);
            setFileName(itemXml.submenu.url);
        } else if (itemXml.html != null) {
            setType(TYPE_HTML);
            setFileName(itemXml.html.url);
            // For html items the same url is stored both as the file name and as the alternative
            // url.
            setAlternativeUrl(itemXml.html.url);
            setOverview(itemXml.html.overview, false);
        } else if (itemXml.external != null) {
            setType(TYPE_EXTERNAL);
            setFileName(itemXml.external.url);
            setAlternativeUrl(itemXml.external.alternativeUrl);
            // External items default to overview on, unlike html items above, because defValue is
            // true here.
            setOverview(itemXml.external.overview, true);
            setGeoLocation(itemXml.external.geoLocation);
            setUseDeviceId(itemXml.external.deviceId);
        } else if (itemXml.phone != null) {
            setType(TYPE_PHONE);
            setPhone(itemXml.phone.number);
        } else if (itemXml.map != null) {
            setType(TYPE_MAP);
            setFileName(itemXml.map.url);
        } else if (itemXml.gallery != null) {
            setType(TYPE_GALLERY);
            setFileName(itemXml.gallery.url);
        } else if (itemXml.priceList != null) {
            setType(TYPE_PRICE_LIST);
            setFileName(itemXml.priceList.url);
        } else if (itemXml.photo != null) {
            setType(TYPE_PHOTO);
            setFileName(itemXml.photo.url);
            // Recursively builds the child; if associatedItem is null, fromXml returns null and
            // childItem is cleared.
            setChildItem(Item.fromXml(itemXml.photo.associatedItem, null, null));
        } else if (itemXml.photoInfo != null) {
            setType(TYPE_PHOTO_INFO);
            setFileName(itemXml.photoInfo.url);
        } else if (itemXml.video != null) {
            setType(TYPE_VIDEO);
            setFileName(itemXml.video.url);
            setAutoPlay(itemXml.video.autoplay);
        } else if (itemXml.qr != null) {
            setType(TYPE_QR);
            setFileName(itemXml.qr.url);
            setQrType(itemXml.qr.type);
        } else if (itemXml.new_tool != null) {
            setType(TYPE_NEW_TOOL);
            setFileName(itemXml.new_tool.url);
        } else if (itemXml.search != null) {
            setType(TYPE_SEARCH);
            // Search settings go into the sub* fields, so the item's own background and text
            // colors set in fromXml are not overwritten.
            setSubBackground(itemXml.search.background);
            setSubTextColor(itemXml.search.textColor);
            setSubTextColorHover(itemXml.search.textColorHover);
            setMinInterimQueryLength(itemXml.search.minInterimQueryLength);
            setMaxInterimQueryResultCount(itemXml.search.maxInterimQueryResultCount);
            setSearchDirName(itemXml.search.searchDirName);
            setSearchFrom(itemXml.search.from);
            setChildItem(Item.fromXml(itemXml.search.associatedItem, null, null));
        } else if (itemXml.subscriptions != null) {
            // Subscriptions carry no extra parameters; only the type is set.
            setType(TYPE_SUBSCRIPTIONS);
        } else if (itemXml.settings != null) {
            setType(TYPE_SETTINGS);
            setSettingsType(itemXml.settings.type);
        } else {
            // Reached when no known child element is present. The raw type string saved in
            // typeFromXml is not consulted, so the item stays TYPE_INCORRECT even if that string
            // names a valid type.
            setType(TYPE_INCORRECT);
        }
    }

    /**
     * Returns null for null input. Without a menu, colors have no default, the scale type falls
     * back to "crop", the margin is 0, and parentFileName and iconHoverUrl stay null. A group is
     * used only together with a menu and overrides just the two text color defaults.
     */
    public static Item fromXml(ItemXml itemXml, Menu menu, Group group) {
        if (itemXml == null) {
            return null;
        } else {
            Item res = new Item();
            Integer defTextColor = null,
                    defTextColorHover = null;
            String defIconScaleType = SCALE_TYPE_DEFAULT;
            int iconMargin = 0;
            if (menu != null) {
                res.setParentFileName(menu.getFileName());
                // If a group is given, its text color defaults take precedence over the menu's.
                // For example, a group default of 0xFF112233 is used even when the menu defines
                // another color.
                defTextColor = group == null ? menu.getDefTextColor()
                        : group.getDefTextColor();
                defTextColorHover = group == null ? menu.getDefTextColorHover()
                        : group.getDefTextColorHover();
                defIconScaleType = menu.getDefIconScaleType();
                iconMargin = menu.getIconMargin();
                // The hover icon comes only from the menu default; the item XML has no hover icon
                // attribute here, so items outside a menu never get one.
                res.setIconHoverUrl(menu.getDefIconHoverUrl());
            }
            res.setId(itemXml.id);
            res.setTypeFromXml(itemXml.type);
            res.setTitle(itemXml.title);
            // The title color is read from the same textColor attribute as the text color, but
            // without the menu or group default, so it can be null while textColor is not.
            res.setTitleColor(itemXml.textColor);
            res.setHint(itemXml.hint);
            res.setHintColor(itemXml.hintColor);
            res.setDescription(itemXml.description);
            res.setKeyword(itemXml.keyword);
            res.setPassword(itemXml.password);
            res.setBackground(itemXml.background);
            // The explicit XML color wins; when it is missing or unparsable the inherited default
            // fills in. For example, no textColor attribute with a group default of 0xFF000000
            // gives 0xFF000000.
            res.setTextColor(itemXml.textColor, defTextColor);
            res.setTextColorHover(itemXml.textColorHover, defTextColorHover);
            res.setDescriptionColor(itemXml.descriptionColor);
            res.setDescriptionColorHover(itemXml.descriptionColorHover);
            res.setIconUrl(itemXml.iconUrl);
            res.setIconScaleType(itemXml.iconScaleType, defIconScaleType);
            res.setIconMargin(iconMargin);
            res.setImageUrl(itemXml.imageUrl);
            res.setLongText(itemXml.longText);
            res.setLongTextColor(itemXml.longTextColor);
            res.setBackground(itemXml.background);
            // Runs last and sets the numeric type and the fields for that kind. The fields it
            // writes do not overlap with the common ones above, except childItem, which nothing
            // before sets.
            res.setTypeWithParameters(itemXml);
            return res;
        }
    }

    @Override
    public Item clone() {
        Item item = null;
        try {
            item = (Item) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }

    private String id;
    /**
     * The raw type attribute from XML, kept apart from the numeric type, which is derived from the
     * child element instead.
     */
    private String typeFromXml;
    private String title;
    private Integer titleColor;
    private String hint;
    private Integer hintColor;
    private String description;
    private String keyword;
    private String password;
    private String background;
    private String subBackground;
    private Integer textColor;
    private Integer subTextColor;
    private Integer textColorHover;
    private Integer subTextColorHover;
    private Integer descriptionColor;
    private Integer descriptionColorHover;
    private String iconUrl;
    private String iconHoverUrl;
    private String iconScaleType;
    /**
     * Copied from the menu in fromXml; it stays 0 for items built without a menu, such as child
     * items.
     */
    private int iconMargin;
    private String imageUrl;
    private String longText;
    private Integer longTextColor;
    /**
     * Either an index into TYPES or TYPE_INCORRECT.
     */
    private int type;
    /**
     * For most kinds this is the url attribute of the chosen child element, not a local file path;
     * phone, search, subscriptions and settings items leave it unset.
     */
    private String fileName;
    /**
     * The file name of the menu that produced this item, set only when fromXml received a menu.
     */
    private String parentFileName;
    private String url;
    private String postId;
    private String alternativeUrl;
    private String phone;
    private String qrType;
    private String settingsType;
    private String mapType;
    private String htmlType;
    private String verificationCode;
    private String searchDirName;
    private String searchFrom;
    private String next;
    private Integer sweetTeaReportTimeId;
    private Integer minInterimQueryLength;
    private Integer maxInterimQueryResultCount;
    private boolean isOverview;
    private boolean isGeoLocation;
    private boolean isAutoPlay;
    private boolean hasHover;
    private boolean isUseDeviceId;
    private Item childItem;

    {
        // Runs for every new instance, but not for clones, which copy field values directly. It
        // makes a freshly built Item read as TYPE_INCORRECT until a type setter runs.
        iconMargin = 0;
        type = TYPE_INCORRECT;
    }
}
