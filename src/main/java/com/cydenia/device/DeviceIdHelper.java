/*
 * Reads the device's ANDROID_ID setting and passes it through HashUtil.hash, returning that
 * result, or null when the hash call throws NoSuchAlgorithmException or
 * UnsupportedEncodingException.
 */
package com.cydenia.device;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/** 设备号辅助类 */
public final class DeviceIdHelper {

    /**
     * 对android_id做哈希处理，失败时返回null
     */
    public static String hashedAndroidId(Context context) {
        String androidId = Settings.System.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Stays null unless the hash call returns normally, because both caught exceptions are
        // swallowed.
        String hashedDeviceIdString = null;

        try {
            hashedDeviceIdString = HashUtil.hash(androidId);
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }

        return hashedDeviceIdString;
    }
}
