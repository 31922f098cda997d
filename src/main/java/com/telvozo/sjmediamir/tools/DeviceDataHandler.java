/*
 * Produces a device identifier by trying the Android ID, then the telephony device ID, then a
 * random hex string kept in shared preferences. Null, empty or all-'0'/'-' values count as absent
 * at each step.
 */
package com.telvozo.sjmediamir.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Random;

public class DeviceDataHandler {

    private Context context;

    public DeviceDataHandler(Context context) {
        this.context = context;
    }

    public String getAndroidId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return checkIdEmpty(androidId) ? null : androidId;
    }

    public String getTelephonyDeviceId() {
        TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = telephonyService.getDeviceId();
        return checkIdEmpty(id) ? null : id;
    }

    /**
     * The random part is generated only once; later calls read it back from "random_device_id", so
     * the prefix is added on every call and never stored. The first digit comes from
     * nextInt(15)+1, i.e. 1..15, so the string never starts with '0'; for example 9 becomes "a".
     */
    public String getCachedRandomId(String deviceIdPrefix) {
        Random rand = new Random();
        SharedPreferencesHelper prefsHelper = new SharedPreferencesHelper(context);
        String devId = prefsHelper.readString("random_device_id");
        if(devId == null) {
            devId = Integer.toHexString(rand.nextInt(15) + 1) + Integer.toHexString(rand.nextInt() & 0x0FFFFFFF) + Integer.toHexString(rand.nextInt());
            prefsHelper.writeString("random_device_id", devId);
        }
        return SomeMethods.notNull(deviceIdPrefix) + devId;
    }

    public String getDeviceId(String defaultDeviceIdPrefix) {
        String devId = getAndroidId();
        if (devId == null) {
            devId = getTelephonyDeviceId();
            devId = devId != null ? devId : getCachedRandomId(defaultDeviceIdPrefix);
        }
        return devId;
    }

    /**
     * True for null, for empty, or for strings made only of '-' and '0' such as "0000-00"; any
     * other character makes the ID usable.
     */
    private boolean checkIdEmpty(String deviceId) {
        if(deviceId == null || deviceId.length() == 0)
            return true;
        for(char c : deviceId.toCharArray()) {
            if(c != '-' & c != '0')
                return false;
        }
        return true;
    }

}
