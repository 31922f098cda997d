/*
 * Holds the details a user attaches to one photo: name, chosen child, tags, location, age and
 * comment. It also holds whether to show the photo, and the action pane, buttons and fields the
 * screen shows. The TYPE_ constants name the field kinds that PhotoInfoTypeSwitcher dispatches on.
 * Age is kept as two ints. It round-trips through a years:months string via getAgeForStringStore
 * and setAgeFromStringStore, and makeAgeText turns it into display text with Russian plural forms.
 */
package com.telvozo.sjmediamir.models.photo_info;

import com.telvozo.sjmediamir.models.LocationInfo;
import com.telvozo.sjmediamir.models.NavigationBarContainer;
import com.telvozo.sjmediamir.models.menu.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo information from the client using the fields was filled in by the user(mom).
 * <p>
 * The information has two parts:
 * 1) static - "name". It doesn't depends on the user.
 * 2) dynamic - other properties, which depend on the user.
 */
public class PhotoInfo {

    // the field has the type of value
    final public static String TYPE_TEXT = "text",
            TYPE_CHOOSE_CHILD = "choose_child",
            TYPE_TAGS = "tags",
            TYPE_CHOOSE_POSITION = "choose_position",
            TYPE_SET_AGE = "set_age";

    private NavigationBarContainer navigationBarContainer;

    // should we show photo to user or not
    private boolean showPhoto = true;

    // the photo id
    private int id;

    // the photo name
    private String name;

    // selected child info
    private ChildInfo childInfo;

    // list of tags for the photo
    private List<String> tags;

    // the location of photo made
    private LocationInfo location;

    // age
    private int agesCount = 0;
    /**
     * When both this and agesCount are 0, no age is set, and makeAgeText renders an empty string.
     */
    private int monthsCount = 0;

    // a comment
    private String comment;

    private ActionPane actionPane;
    private ArrayList<Item> buttons;
    private ArrayList<Item> fields;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ChildInfo getChildInfo() {
        return childInfo;
    }

    public void setChildInfo(ChildInfo childInfo) {
        this.childInfo = childInfo;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public String getAgeForStringStore() {
        return agesCount + ":" + monthsCount;
    }

    /**
     * Reverses getAgeForStringStore: 3:7 gives 3 years and 7 months. Null, or anything that does
     * not split into exactly two parts, resets both counts to 0; examples are 3, 1:2:3, and 3:
     * (whose trailing empty part split drops). A part that is not an integer resets only that
     * count, so 3:x gives 3 and 0. Signs are accepted, so -1:2 stores -1.
     */
    public void setAgeFromStringStore(String age) {
        if (age == null) {
            agesCount = 0;
            monthsCount = 0;
        } else {
            String[] ageFields = age.split(":");
            if (ageFields.length != 2) {
                agesCount = 0;
                monthsCount = 0;
            } else {
                try {
                    agesCount = Integer.parseInt(ageFields[0]);
                } catch (NumberFormatException exception) {
                    agesCount = 0;
                }
                try {
                    monthsCount = Integer.parseInt(ageFields[1]);
                } catch (NumberFormatException exception) {
                    monthsCount = 0;
                }
            }
        }
    }

    public int getAgesCount() {
        return agesCount;
    }

    public void setAgesCount(int agesCount) {
        this.agesCount = agesCount;
    }

    public int getMonthsCount() {
        return monthsCount;
    }

    public void setMonthsCount(int monthsCount) {
        this.monthsCount = monthsCount;
    }

    /**
     * Years appear only when above zero. Months are appended whenever either count is nonzero, so
     * 2 years 0 months gives "2 года 0 месяцев", and 0 years 3 months gives text starting with a
     * space.
     */
    public String makeAgeText() {
        String ageText;
        if (agesCount == 0 & monthsCount == 0) {
            ageText = "";
        } else {
            ageText = "";
            if (agesCount > 0) {
                ageText += String.valueOf(agesCount) + " ";
                // Picks the year word. The singular goes to 1 and to 21, 31 and so on. The
                // many-form goes to 5 through 20 and to counts above 20 ending in 0 or 5-9, such
                // as 25 or 30. The remaining form covers 2-4, 22-24 and similar. The
                // non-short-circuit & and | here change only evaluation, not the result.
                if (agesCount == 1 || (agesCount > 20 & agesCount % 10 == 1)) {
                    ageText += "год";
                } else if (agesCount >= 5 & (agesCount <= 20 | agesCount % 10 >= 5 | agesCount % 10 == 0)) {
                    ageText += "лет";
                } else {
                    ageText += "года";
                }
            }
            ageText += " " + String.valueOf(monthsCount) + " ";
            // Picks the month word by exact value only: 1 gets the first form, 2-4 the second, and
            // every other value, including 0 and 21, the last.
            if (monthsCount == 1) {
                ageText += "месяц";
            } else if (monthsCount > 1 & monthsCount < 5) {
                ageText += "месяца";
            } else {
                ageText += "месяцев";
            }
        }
        return ageText;
    }

    public boolean isShowPhoto() {
        return showPhoto;
    }

    public void setShowPhoto(boolean showPhoto) {
        this.showPhoto = showPhoto;
    }

    /**
     * Only the text false, in any case, hides the photo. Null, empty or any other text leaves it
     * shown.
     */
    public void setShowPhoto(String stringBooleanValue) {
        this.showPhoto = ! "false".equalsIgnoreCase(stringBooleanValue);
    }

    public ActionPane getActionPane() {
        return actionPane;
    }

    public void setActionPane(ActionPane actionPane) {
        this.actionPane = actionPane;
    }

    public ArrayList<Item> getButtons() {
        return buttons;
    }

    public void setButtons(ArrayList<Item> buttons) {
        this.buttons = buttons;
    }

    public ArrayList<Item> getFields() {
        return fields;
    }

    public void setFields(ArrayList<Item> fields) {
        this.fields = fields;
    }

    public NavigationBarContainer getNavigationBarContainer() {
        return navigationBarContainer;
    }

    public void setNavigationBarContainer(NavigationBarContainer navigationBarContainer) {
        this.navigationBarContainer = navigationBarContainer;
    }


}
