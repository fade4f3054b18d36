package com.cylanex.paysdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录、注册请求携带的设备信息
 */
public class DeviceInfoUtils {
    private static final String TAG = "DeviceInfoUtils";

    /**
     * 设备 MAC 地址，取不到时为 ""
     */
    public static String getMacDefault(Context context) {
        return DeviceManagerUtil.getMAC(context);
    }

    /**
     * 设备和手机信息（在取得 READ_PHONE_STATE 之后调用），不会返回 null
     */
    public static JSONObject getDeviceAllInfo(Context context) {
        JSONObject obj = new JSONObject();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        try {
            obj.put("brand", DeviceManagerUtil.getBrand());
            obj.put("model", DeviceManagerUtil.getModel());
            obj.put("manufacturer", DeviceManagerUtil.getFacturer());
            obj.put("device", DeviceManagerUtil.getDevice());
            obj.put("product", DeviceManagerUtil.getProduct());
            obj.put("board", DeviceManagerUtil.getBoard());
            obj.put("os", "android");
            obj.put("os_version", DeviceManagerUtil.getRelease());
            obj.put("sdk_int", DeviceManagerUtil.getSDK());
            obj.put("serial", DeviceManagerUtil.getSerial());
            obj.put("android_id", DeviceManagerUtil.getIDFA(context));
            obj.put("imei", DeviceManagerUtil.getIMEI(context));
            obj.put("mac", getMacDefault(context));
            obj.put("resolution", dm.widthPixels + "x" + dm.heightPixels);
            obj.put("package_name", context.getPackageName());
            obj.put("app_version_name", DeviceManagerUtil.getVersionName(context));
            obj.put("app_version_code", DeviceManagerUtil.getVersionCode(context));
            obj.put("is_emulator", DeviceManagerUtil.isEmulator() || DeviceManagerUtil.isEmulator2(context));
        } catch (JSONException e) {
            LogUtils.e(TAG, "设备信息生成失败：" + e.getMessage());
        }
        return obj;
    }
}
