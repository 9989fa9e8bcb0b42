/*
 * Reads device identifiers from the network interfaces and the secure settings, and opens this
 * app's system settings page.
 */
package com.ixtalor.sdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class DeviceHelper {

    /**
     * wlan0 的 MAC 地址；Android 6+ 对应用隐藏，取不到时返回 "02:00:00:00:00:00"。
     */
    public static String getMacAddress() {
        try {
            // Scans every interface and uses the first one named wlan0 that has a non-empty
            // hardware address.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if ("wlan0".equalsIgnoreCase(ni.getName()) && mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Formats each byte as two upper-case hex digits followed by a colon, and
                        // the substring below cuts off the trailing colon.
                        sb.append(String.format("%02X:", b));
                    }
                    return sb.substring(0, sb.length() - 1);
                }
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 每台设备（及签名）稳定的 ANDROID_ID
     */
    public static String getDeviceId() {
        Context context = ApplicationWrapper.context();
        // context() can return null; in that case, or when the setting is absent, an empty string
        // is returned instead of null.
        String id = context != null
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        return id != null ? id : "";
    }

    /**
     * 打开本应用的系统设置页
     */
    public static void startCurrentApplicationSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
