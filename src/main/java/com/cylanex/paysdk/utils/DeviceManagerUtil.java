package com.cylanex.paysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备与宿主应用信息
 */
public class DeviceManagerUtil {
    private static final String TAG = "DeviceManagerUtil";

    /** 模拟器特有的文件 */
    private static final String[] EMULATOR_FILES = {
            "/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"
    };

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getFacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 8.0 起序列号需要 READ_PHONE_STATE，没有权限时返回 Build.SERIAL（一般为 unknown）
     */
    public static String getSerial() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                LogUtils.w(TAG, "getSerial: " + e.getMessage());
            }
        }
        return Build.SERIAL;
    }

    /**
     * Android 上没有 IDFA，用 ANDROID_ID 作为设备标识
     */
    public static String getIDFA(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 需要 READ_PHONE_STATE；10.0 起普通应用取不到，返回 ""
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            LogUtils.w(TAG, "getIMEI: " + e.getMessage());
            return "";
        }
    }

    /**
     * wlan0 网卡的 MAC 地址，取不到时返回 ""
     */
    public static String getMAC(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getMAC: " + e.getMessage());
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "package name not found: " + e.getMessage());
            return null;
        }
    }

    /**
     * 屏幕分辨率，"宽x高"（像素）
     */
    public static String getResolution(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 根据 Build 信息判断是否模拟器
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /**
     * 根据模拟器特有文件和运营商名称判断是否模拟器
     */
    public static boolean isEmulator2(Context context) {
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }
}
