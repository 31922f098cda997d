/*
 * Holds the profile fields shared by the user data subclasses: id, first and last name, photo,
 * email, phone, social network and the signed-in flag. Each field has a plain getter and setter
 * with no checks, so text that is never set stays null. A subclass fills these fields along with
 * its own, and its save implementation stores the whole object as the signed-in profile.
 */
package com.telvozo.sjmediamir.models.user_data;

import android.content.Context;

/**
 * Поля, общие для данных пользователя соц. сети, ELECTRON и WP
 */
public abstract class UserDataCommonFields {

    private String id;
    private String firstName;
    private String lastName;
    private String photo;
    private String email;
    private String phone;
    private String socialNetwork;
    /**
     * Starts false, so a new object reads as signed out until setAuth(true) is called.
     */
    private boolean isAuth;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSocialNetwork() {
        return socialNetwork;
    }

    public void setSocialNetwork(String socialNetwork) {
        this.socialNetwork = socialNetwork;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public void setAuth(boolean auth) {
        isAuth = auth;
    }

    /**
     * Stores the data as the signed-in user's profile.
     */
    public abstract void save(Context context);
}
