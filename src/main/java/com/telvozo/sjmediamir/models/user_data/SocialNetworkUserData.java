/*
 * Social-network profile that, when saved, is copied into the SummaryUserData singleton, replacing
 * the profile stored there; the two constants are the network codes "vk" and "fb".
 */
package com.telvozo.sjmediamir.models.user_data;

import android.content.Context;

/**
 * Содержит данные по конкретному пользователю соц. сети
 */
public class SocialNetworkUserData extends UserDataCommonFields {

    public static final String SOCIAL_NETWORK_VK = "vk";
    public static final String SOCIAL_NETWORK_FACEBOOK = "fb";

    @Override
    public void save(Context context) {
        SummaryUserData.getInstance(context).from(this);
    }
}
