/*
 * Holds one menu's display and behaviour settings, taking most of them as raw strings and
 * converting them on set: colors as hexadecimal and counts as decimal through NumberParser, flags
 * from "true", and block counts from dash-separated text. Some getters fill in defaults when
 * nothing was stored. Items, groups and navigation bar entries can be added one at a time, and
 * each container is created on its first add. The menu type decides whether a sliding menu is
 * present, and isMenuEmpty judges emptiness from the sliding-menu top, the items and the groups.
 */
package com.telvozo.sjmediamir.models.menu;

import com.telvozo.sjmediamir.models.NavigationBarContainer;
import com.telvozo.sjmediamir.tools.NumberParser;

import java.util.ArrayList;

public class Menu {

    /**
     * Values for menuType; hasSlidingMenu checks only the two sliding variants, ignoring case.
     */
    public static final String MENU_TYPE_STANDARD = "standard";
    public static final String MENU_TYPE_BLOCKS = "blocks";
    public static final String MENU_TYPE_REMAINS_ELECTRON = "remains_electron";
    public static final String MENU_TYPE_FEED = "feed";
    public static final String MENU_TYPE_SLIDING_MENU = "sliding_menu";
    public static final String MENU_TYPE_SLIDING_MENU_SQUARE = "sliding_menu_square";
    public static final String MENU_TYPE_SWEET_TEA_HISTORY = "sweet_tea_history";
    /**
     * Opaque black in Android's ARGB int layout, returned by getDefTextColor and
     * getDefTextColorHover when no color was stored.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xff000000;
    public static final int DEFAULT_TEXT_COLOR_HOVER = 0xff000000;

    private String fileName;
    private String background;
    private String foreground;
    private String sliderFileName;
    private String subscribesFileName;
    private String slidingMenuFileName;
    private String slidingMenuBackground;
    private String slidingMenuTop;
    private Integer slidingMenuToggleColor;
    /**
     * Stored in the case it was given; getMenuType lowercases it on read.
     */
    private String menuType;
    private String tag;
    private String titleBackground;
    private String mainTitleBackground;
    private String defIconScaleType;
    private String defIconHoverUrl;
    private String recipientMail;
    private String configurationFile;
    private String basketId;
    private String categoryId;
    private Integer buttonsInLine;
    private Integer blocksBackgroundColor;
    /**
     * Filled by setBlockCounts from a dash-separated string and null until that setter is called.
     */
    private ArrayList<Integer> blockCounts;
    private Integer blocksPadding;
    private Integer titleTextColor;
    private Integer defTextColor;
    private Integer defTextColorHover;
    private Integer defDescriptionColor;
    private Integer defDescriptionColorHover;
    private Integer textBackgroundColor;
    private Float textBackgroundAlpha;
    /**
     * Primitive int, so setIconMargin(Integer) has to turn null into 0.
     */
    private int iconMargin;

    /**
     * Both flags stay false unless their setter receives "true" in some letter case.
     */
    private boolean isAuth;
    private boolean isShowSpoiler;

    private String slidingMenuToggleIcon;

    private ArrayList<Item> items;
    private ArrayList<Group> groups;

    private Item associatedItem;

    private NavigationBarContainer navigationBarContainer;

    public boolean isAuth() {
        return isAuth;
    }

    public void setAuth(String auth) {
        // Only "true" in any case sets the flag; null, "yes" or "1" all give false.
        isAuth = "true".equalsIgnoreCase(auth);
    }

    public boolean isShowSpoiler() {
        return isShowSpoiler;
    }

    public void setShowSpoiler(String showSpoiler) {
        isShowSpoiler = "true".equalsIgnoreCase(showSpoiler);

    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getForeground(){
        return foreground;
    }

    public void setForeground(String foreground){
        this.foreground = foreground;
    }
    
    public String getSliderFileName(){
        return sliderFileName;
    }

    public void setSliderFileName(String sliderFileName){
        this.sliderFileName = sliderFileName;
    }

    public String getSubscribesFileName(){
        return subscribesFileName;
    }

    public void setSubscribesFileName(String subscribesFileName){
        this.subscribesFileName = subscribesFileName;
    }

    public String getSlidingMenuFileName(){
        return this.slidingMenuFileName;
    }

    public void setSlidingMenuFileName(String slidingMenuFileName){
        this.slidingMenuFileName = slidingMenuFileName;
    }

    public String getSlidingMenuBackground(){
        return this.slidingMenuBackground;
    }

    public void setSlidingMenuBackground(String slidingMenuBackground){
        this.slidingMenuBackground = slidingMenuBackground;
    }

    public String getSlidingMenuTop(){
        return this.slidingMenuTop;
    }

    public void setSlidingMenuTop(String slidingMenuTop){
        this.slidingMenuTop = slidingMenuTop;
    }

    public Integer getSlidingMenuToggleColor(){
        return this.slidingMenuToggleColor;
    }

    public void setSlidingMenuToggleColor(String slidingMenuToggleColor){
        // As with the other color setters, the text goes through NumberParser.parseHexadecimal.
        this.slidingMenuToggleColor = NumberParser.parseHexadecimal(slidingMenuToggleColor);
    }

    public String getMenuType(){
        // Lowercasing on each read lets callers compare with the lowercase MENU_TYPE constants
        // whatever case the input used.
        return menuType.toLowerCase();
    }

    public void setMenuType(String menuType){
        // Null falls back to MENU_TYPE_STANDARD; any other value is stored unchanged, including
        // names that match no constant.
        this.menuType = menuType == null ? MENU_TYPE_STANDARD : menuType;
    }

    public String getTag(){
        return tag;
    }

    public void setTag(String tag){
        this.tag = tag;
    }

    public boolean hasSlidingMenu(){
        // equalsIgnoreCase on the raw field yields false when menuType is null, and the
        // non-short-circuit | evaluates both comparisons.
        return MENU_TYPE_SLIDING_MENU.equalsIgnoreCase(menuType)
                | MENU_TYPE_SLIDING_MENU_SQUARE.equalsIgnoreCase(menuType);
    }

    public String getTitleBackground() {
        return titleBackground;
    }

    public void setTitleBackground(String titleBackground) {
        this.titleBackground = titleBackground;
    }

    public String getMainTitleBackground(){return mainTitleBackground;}

    public void setMainTitleBackground(String mainTitleBackground){
        this.mainTitleBackground = mainTitleBackground;
    }

    public String getDefIconScaleType(){
        return defIconScaleType;
    }

    public void setDefIconScaleType(String defIconScaleType){
        // Null falls back to "crop"; the field stays null if this setter is never called.
        this.defIconScaleType = defIconScaleType == null ? "crop" : defIconScaleType;
    }

    public String getDefIconHoverUrl(){
        return defIconHoverUrl;
    }

    public void setDefIconHoverUrl(String defIconHoverUrl){
        this.defIconHoverUrl = defIconHoverUrl;
    }

    public String getRecipientMail(){
        return recipientMail;
    }

    public void setRecipientMail(String recipientMail){
        this.recipientMail = recipientMail;
    }

    public String getConfigurationFile(){
        return configurationFile;
    }

    public void setConfigurationFile(String configurationFile){
        this.configurationFile = configurationFile;
    }

    public String getBasketId(){
        return basketId;
    }

    public void setBasketId(String basketId){
        this.basketId = basketId;
    }

    public String getCategoryId(){
        return categoryId;
    }

    public void setCategoryId(String categoryId){
        this.categoryId = categoryId;
    }

    public Integer getButtonsInLine() {
        // Four buttons per line whenever no value is stored, e.g. when the setter was never
        // called.
        return buttonsInLine == null ? 4 : buttonsInLine;
    }

    public void setButtonsInLine(String buttonsInLine) {
        this.buttonsInLine = NumberParser.parseDecimal(buttonsInLine);
    }

    public Integer getBlocksBackgroundColor() {
        return blocksBackgroundColor;
    }

    public void setBlocksBackgroundColor(String blockBackgroundColor) {
        this.blocksBackgroundColor = NumberParser.parseHexadecimal(blockBackgroundColor);
    }

    public Integer getBlocksPadding() {
        return blocksPadding;
    }

    public void setBlocksPadding(String blocksPadding) {
        this.blocksPadding = NumberParser.parseDecimal(blocksPadding);
    }

    public Integer getTitleTextColor(){
        return titleTextColor;
    }

    public void setTitleTextColor(String titleTextColor){
        this.titleTextColor = NumberParser.parseHexadecimal(titleTextColor);
    }

    public Integer getDefTextColor() {
        // Falls back to DEFAULT_TEXT_COLOR when nothing is stored.
        return defTextColor == null ? DEFAULT_TEXT_COLOR : defTextColor;
    }

    /**
     * This String overload parses hex text; the Integer overload below stores an already-built
     * color as it is.
     */
    public void setDefTextColor(String defTextColor) {
        this.defTextColor = NumberParser.parseHexadecimal(defTextColor);
    }

    public void setDefTextColor(Integer defTextColor) {
        this.defTextColor = defTextColor;
    }

    public Integer getDefTextColorHover(){
        return defTextColorHover == null ? DEFAULT_TEXT_COLOR_HOVER : defTextColorHover;
    }

    public void setDefTextColorHover(Integer defTextColorHover){
        this.defTextColorHover = defTextColorHover;
    }

    /**
     * Same split as setDefTextColor: hex text here, a ready color int in the overload above.
     */
    public void setDefTextColorHover(String defTextColorHover){
        this.defTextColorHover = NumberParser.parseHexadecimal(defTextColorHover);
    }

    public Integer getDefDescriptionColor(){
        return defDescriptionColor;
    }

    public void setDefDescriptionColor(String defDescriptionColor){
        this.defDescriptionColor = NumberParser.parseHexadecimal(defDescriptionColor);
    }

    public Integer getDefDescriptionColorHover(){
        return defDescriptionColorHover;
    }

    public void setDefDescriptionColorHover(String defDescriptionColorHover){
        this.defDescriptionColorHover = NumberParser.parseHexadecimal(defDescriptionColorHover);
    }

    public Integer getTextBackgroundColor(){
        return textBackgroundColor;
    }

    public void setTextBackgroundColor (String textBackgroundColor){
        // An empty string maps to 0, which is fully transparent in ARGB; null and non-empty text
        // go through parseHexadecimal instead.
        if (textBackgroundColor != null && textBackgroundColor.length() == 0){
            this.textBackgroundColor = 0;
        } else {
            this.textBackgroundColor = NumberParser.parseHexadecimal(textBackgroundColor);
        }
    }

    public Float getTextBackgroundAlpha(){
        return textBackgroundAlpha;
    }

    public void setTextBackgroundAlpha(String textBackgroundAlpha){
        this.textBackgroundAlpha = NumberParser.parseFloat(textBackgroundAlpha);
    }

    public int getIconMargin(){
        return iconMargin;
    }

    public void setIconMargin(Integer iconMargin) {
        // Null becomes 0 because the field is a primitive int.
        this.iconMargin = iconMargin == null ? 0 : iconMargin;
    }

    public void setIconMargin(String iconMargin) {
        // Delegating means any null result from parsing also ends up as 0.
        setIconMargin(NumberParser.parseDecimal(iconMargin));
    }

    public ArrayList<Integer> getBlockCounts() {
        return blockCounts;
    }

    public void setBlockCounts(String blockCountsStr) {
        // Each call replaces the list, so a null argument leaves an empty list rather than null.
        blockCounts = new ArrayList<>();
        if (blockCountsStr != null) {
            // Example: "3-2-4" splits into "3", "2" and "4" and yields [3, 2, 4].
            String [] splitStr = blockCountsStr.split("-");
            for (String countStr : splitStr) {
                try {
                    Integer currentBlockCount = Integer.parseInt(countStr);
                    blockCounts.add(currentBlockCount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public void addItem(Item item){
        // Created on the first add, so getItems returns null until an item is added or setItems is
        // called.
        if (items == null){
            items = new ArrayList<>();
        }
        items.add(item);
    }

    /**
     * Returns this so calls can be chained.
     */
    public Menu setGroups(ArrayList<Group> groups) {
        this.groups = groups;
        return this;
    }

    public ArrayList<Group> getGroups(){
        return groups;
    }

    public void addGroup(Group group) {
        // Created on the first add, like the item list.
        if (groups == null){
            groups = new ArrayList<>();
        }
        groups.add(group);
    }

    public boolean isMenuEmpty(){
        // True only when all three are absent: slidingMenuTop null or empty, items null or empty,
        // and groups null or empty; a menu with no items or groups but a non-empty slidingMenuTop
        // is not empty.
        return !(slidingMenuTop != null && slidingMenuTop.length() > 0)
                && !(items != null && items.size() > 0)
                && !(groups != null && groups.size() > 0);
    }

    public Item getAssociatedItem() {
        return associatedItem;
    }

    public void setAssociatedItem(Item associatedItem) {
        this.associatedItem = associatedItem;
    }

    public NavigationBarContainer getNavigationBarContainer() {
        return navigationBarContainer;
    }

    public void setNavigationBarContainer(NavigationBarContainer navigationBarContainer) {
        this.navigationBarContainer = navigationBarContainer;
    }

    public void addNavigationBarElement(Item item){
        // Created on the first element, so getNavigationBarContainer returns null until then
        // unless a container was set directly.
        if (navigationBarContainer == null){
            navigationBarContainer = new NavigationBarContainer();
        }
        navigationBarContainer.add(item);
    }

    public String getSlidingMenuToggleIcon(){
        return slidingMenuToggleIcon;
    }

    public void setSlidingMenuToggleIcon(String slidingMenuToggleIcon){
        this.slidingMenuToggleIcon = slidingMenuToggleIcon;
    }
}
