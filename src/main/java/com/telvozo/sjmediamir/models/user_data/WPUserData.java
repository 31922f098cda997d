package com.telvozo.sjmediamir.models.user_data;

import android.content.Context;

/**
 * Данные пользователя WP: к общим полям добавляется токен сервера
 */
public class WPUserData extends UserDataCommonFields {

    /**
     * Null until setToken is called; save hands it on with the common fields.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Replaces the whole summary profile through SummaryUserData.from.
     */
    @Override
    public void save(Context context) {
        SummaryUserData.getInstance(context).from(this);
    }
}
