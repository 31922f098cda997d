/*
 * Single process-wide holder of the signed-in user's profile, backed by SharedPreferences through
 * SharedPreferencesHelper. Each getter loads its field from a "wp_"-prefixed key while the cached
 * field is null. Each setter writes the key and the cached field together, so preferences and
 * cache hold the same value. The from overloads clear everything and then copy in a
 * social-network, WP or ELECTRON profile, so no field from an earlier account survives; logout
 * only performs the clear. The temporary-password flag is the one field kept only in memory.
 */
package com.telvozo.sjmediamir.models.user_data;

import android.content.Context;

import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;

/**
 * Обобщенные данные пользователей всех соц. сетей, ELECTRON и WP
 */
public class SummaryUserData {

    /**
     * Built on the first getInstance call and then reused; the Context passed to later calls is
     * ignored.
     */
    private static SummaryUserData singleton;
    private SharedPreferencesHelper sharedPreferencesHelper;

    private String id;
    private String token;
    private String login;
    private String password;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String photo;
    private String socialNetwork;
    private String groupId;
    private Boolean isAuth;
    private Boolean isNeedToActivate;
    private boolean hasTemporaryPassword;

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private SummaryUserData(Context context) {
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }

    public static SummaryUserData getInstance(Context context) {

        if (singleton == null) {
            singleton = new SummaryUserData(context);
        }

        return singleton;
    }

    public String getId() {

        // A null field counts as not yet loaded, so the key is read again on every call for as
        // long as the field stays null.
        if (id == null) {
            id = sharedPreferencesHelper.readString("wp_id");
        }

        return id;
    }

    public void setId(String id) {

        // Writes the preference first and then updates the cache, so both hold the same value
        // afterwards, including the null that clear() sets.
        sharedPreferencesHelper.writeString("wp_id", id);

        this.id = id;
    }

    public String getToken() {

        if (token == null) {
            token = sharedPreferencesHelper.readString("wp_token");
        }

        return token;
    }

    public void setToken(String token) {

        sharedPreferencesHelper.writeString("wp_token", token);

        this.token = token;
    }

    public String getLogin() {

        if (login == null) {
            login = sharedPreferencesHelper.readString("wp_login");
        }

        return login;
    }

    public void setLogin(String login) {

        sharedPreferencesHelper.writeString("wp_login", login);

        this.login = login;
    }

    public String getPassword() {

        if (password == null) {
            password = sharedPreferencesHelper.readString("wp_password");
        }

        return password;
    }

    public void setPassword(String password) {

        sharedPreferencesHelper.writeString("wp_password", password);

        this.password = password;
    }

    public String getFirstName() {

        if (firstName == null) {
            firstName = sharedPreferencesHelper.readString("wp_first_name");
        }

        return firstName;
    }

    public void setFirstName(String firstName) {

        sharedPreferencesHelper.writeString("wp_first_name", firstName);

        this.firstName = firstName;
    }

    public String getLastName() {

        if (lastName == null) {
            lastName = sharedPreferencesHelper.readString("wp_last_name");
        }

        return lastName;
    }

    public void setLastName(String lastName) {

        sharedPreferencesHelper.writeString("wp_last_name", lastName);

        this.lastName = lastName;
    }

    public String getPhoto() {

        if (photo == null) {
            photo = sharedPreferencesHelper.readString("wp_photo");
        }

        return photo;
    }

    public void setPhoto(String photo) {

        sharedPreferencesHelper.writeString("wp_photo", photo);

        this.photo = photo;
    }

    public String getEmail() {

        if (email == null) {
            email = sharedPreferencesHelper.readString("wp_email");
        }

        return email;
    }

    public void setEmail(String email) {

        sharedPreferencesHelper.writeString("wp_email", email);

        this.email = email;
    }

    public String getPhone() {

        if (phone == null) {
            phone = sharedPreferencesHelper.readString("wp_phone");
        }

        return phone;
    }

    public void setPhone(String phone) {

        sharedPreferencesHelper.writeString("wp_phone", phone);

        this.phone = phone;
    }

    public String getSocialNetwork() {

        if (socialNetwork == null) {
            socialNetwork = sharedPreferencesHelper.readString("wp_social_network");
        }

        return socialNetwork;
    }

    public void setSocialNetwork(String socialNetwork) {

        sharedPreferencesHelper.writeString("wp_social_network", socialNetwork);

        this.socialNetwork = socialNetwork;
    }

    public String getGroupId() {

        if (groupId == null) {
            groupId = sharedPreferencesHelper.readString("wp_group_id");
        }

        return groupId;
    }

    public void setGroupId(String groupId) {

        sharedPreferencesHelper.writeString("wp_group_id", groupId);

        this.groupId = groupId;
    }

    public boolean isAuth() {

        if (isAuth == null) {
            // The field is boxed so that null can mean not yet loaded; false is passed as the
            // default to use when the key is absent.
            isAuth = sharedPreferencesHelper.readBoolean("wp_is_auth", false);
        }

        return isAuth;
    }

    public void setAuth(boolean auth) {

        sharedPreferencesHelper.writeBoolean("wp_is_auth", auth);

        isAuth = auth;
    }

    public boolean isNeedToActivate() {

        if (isNeedToActivate == null) {
            isNeedToActivate = sharedPreferencesHelper.readBoolean("wp_is_need_to_activate", false);
        }

        return isNeedToActivate;
    }

    public void setNeedToActivate(Boolean isNeedToActivate) {

        sharedPreferencesHelper.writeBoolean("wp_is_need_to_activate", isNeedToActivate);

        this.isNeedToActivate = isNeedToActivate;
    }

    /**
     * Never written to preferences, unlike the other fields, so it starts as false in every new
     * instance.
     */
    public Boolean hasTemporaryPassword() {
        return hasTemporaryPassword;
    }

    public void setTemporaryPassword(Boolean hasTemporaryPassword) {
        this.hasTemporaryPassword = hasTemporaryPassword;
    }

    /**
     * Resets all stored profile fields and the activation flag.
     */
    private void clear() {

        // Every setter called here writes through to preferences, so this erases the persisted
        // values as well as the cached ones.
        setId(null);
        setLogin(null);
        setPassword(null);

        setToken(null);

        setFirstName(null);
        setLastName(null);
        setEmail(null);
        setPhone(null);
        setPhoto(null);
        setSocialNetwork(null);
        setGroupId(null);

        setAuth(false);
        setNeedToActivate(false);

        setTemporaryPassword(false);
    }

    public void logout() {
        clear();
    }

    public void from(SocialNetworkUserData socialNetworkUserData) {

        // The explicit exception message names the argument that was null; the same check guards
        // the other two overloads.
        if (socialNetworkUserData == null) {
            throw new NullPointerException("socialNetworkUserData == null");
        }

        // Clearing first means that every field this source does not supply ends up null or false,
        // rather than keeping the earlier account's value.
        clear();

        // From a social-network profile only the id, network, names, email, photo and auth flag
        // are copied; token, login, password, phone, group id and the activation flag stay
        // cleared.
        setId(socialNetworkUserData.getId());

        setSocialNetwork(socialNetworkUserData.getSocialNetwork());

        setFirstName(socialNetworkUserData.getFirstName());
        setLastName(socialNetworkUserData.getLastName());
        setEmail(socialNetworkUserData.getEmail());
        setPhoto(socialNetworkUserData.getPhoto());

        setAuth(socialNetworkUserData.isAuth());
    }

    public void from(WPUserData wpUserData) {

        if (wpUserData == null) {
            throw new NullPointerException("wpUserData == null");
        }

        clear();

        // A WP profile supplies the token and phone, but no login, password or group id.
        setId(wpUserData.getId());

        setToken(wpUserData.getToken());

        setFirstName(wpUserData.getFirstName());
        setLastName(wpUserData.getLastName());
        setEmail(wpUserData.getEmail());
        setPhone(wpUserData.getPhone());
        setPhoto(wpUserData.getPhoto());
        setSocialNetwork(wpUserData.getSocialNetwork());

        setAuth(wpUserData.isAuth());
    }

    public void from(ElectronUserData electronUserData) {

        if (electronUserData == null) {
            throw new NullPointerException("electronUserData == null");
        }

        clear();

        // ELECTRON is the only source that sets the login, the password (taken from
        // getPasswordMd5), the group id, the activation flag and the temporary-password flag.
        setId(electronUserData.getId());

        setLogin(electronUserData.getLogin());
        setPassword(electronUserData.getPasswordMd5());

        setFirstName(electronUserData.getFirstName());
        setLastName(electronUserData.getLastName());
        setEmail(electronUserData.getEmail());
        setPhone(electronUserData.getPhone());
        setPhoto(electronUserData.getPhoto());
        setSocialNetwork(electronUserData.getSocialNetwork());
        setGroupId(electronUserData.getGroupId());
        setNeedToActivate(electronUserData.isNeedToActivate());

        setAuth(electronUserData.isAuth());

        setTemporaryPassword(electronUserData.hasTemporaryPassword());
    }
}
