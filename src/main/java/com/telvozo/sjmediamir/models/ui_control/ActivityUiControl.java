/*
 * Plain holder of one activity's UI settings: a background string, whether to show the action bar,
 * and three Item lists for fields, ordinary buttons and social-network buttons. Setters store the
 * given references as they are and getters return them, so callers share the same list objects.
 * Any list that is never set stays null.
 */
package com.telvozo.sjmediamir.models.ui_control;

import com.telvozo.sjmediamir.models.menu.Item;

import java.util.List;

/**
 * Класс контроля элементов UI для Activity
 */
public class ActivityUiControl {
    private String background;
    /**
     * A primitive boolean, so it reads false until set.
     */
    private boolean showActionBar;
    private List<Item> fieldsList;
    private List<Item> buttonsList;
    private List<Item> socialNetButtonsList;

    public String getBackground() {
        return background;
    }
    public void setBackground(String background) {
        this.background = background;
    }

    public boolean getShowActionBar() {
        return showActionBar;
    }
    public void setShowActionBar(boolean showActionBar) {
        this.showActionBar = showActionBar;
    }

    public List<Item> getFieldsList() {
        return fieldsList;
    }
    public void setFieldsList(List<Item> fieldsList) {
        this.fieldsList = fieldsList;
    }

    public List<Item> getButtonsList() {
        return buttonsList;
    }
    public void setButtonsList(List<Item> buttonsList) {
        this.buttonsList = buttonsList;
    }

    public List<Item> getSocialNetButtonsList() {
        return socialNetButtonsList;
    }

    public void setSocialNetButtonsList(List<Item> socialNetButtonsList) {
        this.socialNetButtonsList = socialNetButtonsList;
    }
}
