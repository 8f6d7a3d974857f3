/*
 * Static helpers that report the device model, Android release, this app's version and meta-data
 * values, a derived device identifier and the default locale. Each lookup that goes through
 * PackageManager catches any failure and falls back to 0 or an empty string, so those callers
 * receive no exceptions.
 */
package me.renrofen.libdata.convert;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息
 */

public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static Integer getVersionCode(Context context) {
        Integer versonCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versonCode = pi.versionCode;
        } catch (Exception e) {
            versonCode = 0;
        }
        return versonCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be null and is returned unchanged, in which case getVersionLabel
            // yields "vnull".
            versionName = pi.versionName;
        } catch (Exception e) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Prefixes the version name, so "1.2" gives "v1.2" and a failed lookup gives "v".
     */
    public static String getVersionLabel(Context context) {
        return "v" + getVersionName(context);
    }

    @Deprecated
    public static String getDeviceId() {
        // Builds a 15-character string: "35" followed by one digit per Build property, namely its
        // length mod 10, e.g. a BRAND of length 6 contributes '6'. Its hashCode, widened to long,
        // becomes the UUID's high 64 bits.
        String m_szAndroidID = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        String serial = null;
        try {
            // SERIAL is read by reflection, and its hashCode forms the low 64 bits; if that lookup
            // fails, a fixed constant is used instead, so the ID then depends only on the Build
            // properties.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szAndroidID.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(m_szAndroidID.hashCode(), -956702381).toString();
        }
    }

    /**
     * 读取meta-data中的soft_tag
     */
    public static String getSoftTag(Context context) {
        String softTag = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing soft_tag key returns null; if the app has no meta-data, metaData is null,
            // the call throws and the result is "".
            softTag = appInfo.metaData.getString("soft_tag");
        } catch (Exception e) {
            softTag = "";
        }
        return softTag;
    }

    public static int getSoftCode(Context context) {
        int softCode = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 when soft_code is absent, which is the same value as the
            // failure fallback.
            softCode = appInfo.metaData.getInt("soft_code");
        } catch (Exception e) {
            softCode = 0;
        }
        return softCode;
    }

    /**
     * Language and country come from the current default Locale, e.g. "en" and "US"; the country
     * may be empty.
     */
    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry2() {
        return Locale.getDefault().getCountry();
    }
}
