package com.rentatra.chinesechecker.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What Android tells of this device; callers fall back to the MAC address when there is no device id.
 */
public class DeviceUtils {
    private Context mContext;

    public DeviceUtils(Context context) {
        mContext = context;
    }

    /**
     * Null when the permission is missing or the device has no such id.
     */
    public String getDeviceID() {
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager.getDeviceId();
        } catch (SecurityException e) {
            // without the phone-state permission Android gives no id
            return null;
        }
    }

    public String getMacAddress() {
        // Taken from the application context so the manager holds on to no activity.
        WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager.getConnectionInfo().getMacAddress();
    }

    public String getDeviceBrand() {
        // BRAND and MODEL are fixed in the system build and read without any permission.
        return Build.BRAND;
    }

    public String getDeviceType() {
        return Build.MODEL;
    }
}
