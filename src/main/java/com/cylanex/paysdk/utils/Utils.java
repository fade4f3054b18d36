package com.cylanex.paysdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 通用工具方法：格式校验、登录记录、图片加载、跳转平台 App 与系统设置页等
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * 平台 App 的深度链接，%s 为页面名；已带查询串，调用方可再用 "&" 追加参数
     */
    public static final String mUri = "xtapp://open?page=%s";
    /** 授权登录页 */
    public static final String AUTHORIZATION = "authorization";
    /** 首页 */
    public static final String HOME_PAGE = "home";
    /** 商品详情页 */
    public static final String COMMODITY_DETAILS = "commodity_details";

    /** 账号登录记录（账号 → 密码，按保存顺序，最近的在最后） */
    private static final String KEY_LOGIN_RECORD = "xt_login_record";
    /** 手机号登录记录（最早的在前） */
    private static final String KEY_PHONE_LOGIN_RECORD = "xt_phone_login_record";

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 登录密码：6-20位字母或数字 */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    /** 用户名为字母开头的6-15位数字、字母组合 */
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z][A-Za-z0-9]{5,14}$");
    /** 中文姓名，少数民族姓名可用 · 分隔 */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
    /** 18位居民身份证号：地址码 + 出生日期 + 顺序码 + 校验码 */
    private static final Pattern ID_CARD = Pattern.compile(
            "^\\d{6}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    /** GB 11643 校验码的加权因子与校验码表 */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    /**
     * 通过深度链接打开平台 App；context 为空时用 Application 启动
     */
    public static void openApp(Context context, String uri) {
        Context ctx = context != null ? context : x.app();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "没有可打开 " + uri + " 的应用");
        }
    }

    /**
     * 大陆手机号
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean verifyPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean verifyAccount(String account) {
        return account != null && ACCOUNT.matcher(account).matches();
    }

    /**
     * 真实姓名：至少2个汉字，可含 ·
     */
    public static boolean isLegalName(String name) {
        if (name == null || !NAME.matcher(name).matches()) {
            return false;
        }
        return name.replace("·", "").length() >= 2;
    }

    /**
     * 18位身份证号，校验出生日期格式与末位校验码
     */
    public static boolean isLegalId(String id) {
        if (id == null || !ID_CARD.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }

    /**
     * 保留前 front 位和后 end 位，中间用 * 代替
     */
    public static String getEncryptCode(String code, int front, int end) {
        if (code == null || code.length() <= front + end) {
            return code;
        }
        StringBuilder sb = new StringBuilder(code.substring(0, front));
        for (int i = front; i < code.length() - end; i++) {
            sb.append('*');
        }
        sb.append(code.substring(code.length() - end));
        return sb.toString();
    }

    public static String getPackageName(Context context) {
        Context ctx = context != null ? context : x.app();
        return ctx.getPackageName();
    }

    public static boolean checkAppInstalled(Context context, String pkgName) {
        Context ctx = context != null ? context : x.app();
        try {
            ctx.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getWindowWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 账号登录记录，账号 → 密码，最近登录的在最前
     */
    public static Map<String, String> getLoginRecord(ConfigUtils config) {
        Map<String, String> record = new LinkedHashMap<>();
        String json = config.getString(KEY_LOGIN_RECORD, "");
        if (TextUtils.isEmpty(json)) {
            return record;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                record.put(item.optString("account"), item.optString("password"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "登录记录解析失败：" + e.getMessage());
        }
        return record;
    }

    /**
     * 保存账号登录记录，最近的账号在最前（登录框取第一个账号）
     */
    public static void saveLoginRecord(ConfigUtils config, String account, String password) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        Map<String, String> record = new LinkedHashMap<>();
        record.put(account, password == null ? "" : password);
        for (Map.Entry<String, String> entry : getLoginRecord(config).entrySet()) {
            if (!entry.getKey().equals(account)) {
                record.put(entry.getKey(), entry.getValue());
            }
        }
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, String> entry : record.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("account", entry.getKey());
                item.put("password", entry.getValue());
                array.put(item);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "登录记录保存失败：" + e.getMessage());
            return;
        }
        config.put(KEY_LOGIN_RECORD, array.toString());
    }

    /**
     * 手机号登录记录，最早的在前；每次返回新的可修改列表
     */
    public static List<String> getPhoneLoginRecord(ConfigUtils config) {
        List<String> list = new ArrayList<>();
        String json = config.getString(KEY_PHONE_LOGIN_RECORD, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "手机号记录解析失败：" + e.getMessage());
        }
        return list;
    }

    /**
     * 保存手机号登录记录，已有的号码移到最后
     */
    public static void savePhoneLoginRecord(ConfigUtils config, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        List<String> list = getPhoneLoginRecord(config);
        list.remove(mobile);
        list.add(mobile);
        config.put(KEY_PHONE_LOGIN_RECORD, new JSONArray(list).toString());
    }

    /**
     * 指定长度的随机串（小写字母和数字）
     */
    public static String getRandomCode(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 毫秒时间 → yyyy-MM-dd
     */
    public static String getDataYMD(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 加载网络图片
     */
    public static void fillImage(ImageView imageView, String url) {
        x.image().bind(imageView, url);
    }

    /**
     * 加载网络图片并切圆角，radius 为像素
     */
    public static void setRoundImage(ImageView imageView, String url, int radius) {
        ImageOptions options = new ImageOptions.Builder()
                .setRadius(radius)
                .build();
        x.image().bind(imageView, url, options);
    }

    public static int dip2px(Context context, float dipValue) {
        return OtherUtils.dip2px(context, dipValue);
    }

    /**
     * 读取宿主应用 manifest 中该名称的 meta-data，没有时取同名字符串资源，都没有返回 ""
     */
    public static String getVersion(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "package name not found: " + e.getMessage());
        }
        int id = XTInflaterUtils.getString(context, key);
        return id != 0 ? context.getResources().getString(id) : "";
    }

    /**
     * 小米权限设置页
     */
    public static void gotoMiuiPermission(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", activity.getPackageName());
        startOrAppDetail(activity, intent);
    }

    /**
     * 魅族权限设置页
     */
    public static void gotoMeizuPermission(Activity activity) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", activity.getPackageName());
        startOrAppDetail(activity, intent);
    }

    /**
     * 华为权限管理页
     */
    public static void gotoHuaweiPermission(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity"));
        startOrAppDetail(activity, intent);
    }

    /**
     * 系统的应用详情页（可在其中授予权限）
     */
    public static Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void startOrAppDetail(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.e(TAG, "厂商权限页打不开，改开应用详情页：" + e.getMessage());
            activity.startActivity(getAppDetailSettingIntent(activity));
        }
    }

    /**
     * 四舍五入保留两位小数
     */
    public static double getFormat(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
