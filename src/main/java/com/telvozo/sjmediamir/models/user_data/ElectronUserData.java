package com.telvozo.sjmediamir.models.user_data;

import android.content.Context;

/**
 * Данные пользователя ELECTRON: к общим полям добавляются логин, md5 пароля, группа и флаги
 */
public class ElectronUserData extends UserDataCommonFields {

    private String login;
    private String passwordMd5;
    private String groupId;
    /**
     * Neither this flag nor groupId has a setter in this class, so both keep their defaults here.
     */
    private boolean isNeedToActivate;
    private boolean hasTemporaryPassword;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPasswordMd5() {
        return passwordMd5;
    }

    public void setPasswordMd5(String passwordMd5) {
        this.passwordMd5 = passwordMd5;
    }

    /**
     * The group is not part of the sign-in answer, so it stays null here; the user group query
     * stores it in SummaryUserData itself.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * False here: registration sets the activation flag in SummaryUserData after saving.
     */
    public boolean isNeedToActivate() {
        return isNeedToActivate;
    }

    public boolean hasTemporaryPassword() {
        return hasTemporaryPassword;
    }

    /**
     * The setter name does not pair with hasTemporaryPassword, so tools that match getters and
     * setters by name will not see one property.
     */
    public void setTemporaryPassword(boolean hasTemporaryPassword) {
        this.hasTemporaryPassword = hasTemporaryPassword;
    }

    /**
     * Replaces the whole summary profile through SummaryUserData.from.
     */
    @Override
    public void save(Context context) {
        SummaryUserData.getInstance(context).from(this);
    }
}
