/*
 * Runtime permission helper shared through one lazily created instance. chekPermissions stores the
 * result callback, then either reports success at once or asks the system for the permissions. The
 * host activity must forward its own permission result to onRequestPermissionsResult, which reads
 * the same stored callback. On a denial it either reports failure or, when the caller asks for it,
 * shows a cached dialog that leads to a permission screen chosen by phone brand. Each
 * chekPermissions call replaces the stored callback, so only one request is tracked at a time.
 */
package com.cylanex.paysdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {

    private static PermissionsUtils permissionsUtils;
    /**
     * onRequestPermissionsResult ignores results that arrive with any other request code.
     */
    private final int mRequestCode = 100;//权限请求码
    public static boolean showSystemSetting = true;//是否支持显示系统设置权限设置窗口跳转
    /**
     * Set by each chekPermissions call. The result handler and all three dialog exits call it, so
     * a check must run before any of them.
     */
    private IPermissionsResult mPermissionsResult;

    private PermissionsUtils() {
    }

    public static PermissionsUtils getInstance() {
        // Created on first use. The instance and its stored callback then live for the rest of the
        // process.
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }


    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    private String TAG = "PermissionsUtils";

    /**
     * 权限检查
     *
     * @param permissions 权限列表
     */
    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult permissionsResult) {
        LogUtils.d("TAG","权限： 走了检查权限~~");
        this.mPermissionsResult = permissionsResult;
        // Below Android 6.0 (API 23), permissions are granted at install, so success is reported
        // without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
            permissionsResult.passPermissons();
            return;
        }
        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPerrrmissionList中
        List<String> mPerminssionList = new ArrayList<>();
        //逐个判断是否还有未通过的权限
        for (int i = 0; i < permissions.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The missing entries are collected only to decide whether a request is needed at
                // all.
                if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPerminssionList.add(permissions[i]);//添加未授权的权限
                }
            }
        }
        //申请权限
        if (mPerminssionList.size() > 0) {//有权限没有通过，需要申请
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The whole permissions array is requested, not just the missing entries.
                // grantResults in the callback therefore covers every permission that was passed
                // in.
                activity.requestPermissions(permissions, mRequestCode);
            }
        } else {
            // 说明权限都已经通过，可以做你想做的事情去
            permissionsResult.passPermissons();
        }
    }

    /**
     * 请求权限，处理结果
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限
     * @param grantResults 权限值
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults, boolean isShouldShow) {
        if (mRequestCode == requestCode) {
            // An interrupted request delivers no results and counts as not granted.
            boolean hasPermissionDismiss = grantResults.length == 0;//有权限没有通过
            for (int i = 0; i < grantResults.length; i++) {
                // A single denial marks the whole request as failed.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                // The caller supplies isShouldShow. When it is true, the user gets the settings
                // dialog instead of an immediate failure callback.
                if (isShouldShow) {
                    showSystemPermissionsSettingDialog(activity);
                } else {
                    //系统权限拒绝后 我的回调
                    mPermissionsResult.forbitPermissons();
                }
            } else {
                //权限已经都通过了，可以将程序继续打开了
                mPermissionsResult.passPermissons();
            }
        }
    }

    /**
     * 不再提示权限时的展示对话框
     */
    AlertDialog mPermissionDialog;

    private void showSystemPermissionsSettingDialog(final Activity activity) {
        LogUtils.d(TAG,"走到了没有权限弹窗方法~~");
        // The dialog is built once and reused while the field is set. cancelPermissionDialog sets
        // the field back to null, so the next denial builds a fresh dialog.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(activity)
                    .setTitle("已禁用获取设备信息权限，请手动授予~")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            String vendor = android.os.Build.BRAND;//获取手机品牌

                            // The brand is compared in lower case. Redmi/Xiaomi, Meizu and
                            // Huawei/Honor each open their own permission screen through Utils.
                            // Any other brand opens the app's detail settings page.
                            if (android.text.TextUtils.equals(vendor.toLowerCase(), "redmi") ||
                                    android.text.TextUtils.equals(vendor.toLowerCase(), "xiaomi")) { //小米

                                Utils.gotoMiuiPermission(activity);

                            } else if (android.text.TextUtils.equals(vendor.toLowerCase(), "meizu")) {//魅族

                                Utils.gotoMeizuPermission(activity);

                            } else if (android.text.TextUtils.equals(vendor.toLowerCase(), "huawei") ||
                                    android.text.TextUtils.equals(vendor.toLowerCase(), "honor")) {//华为

                                Utils.gotoHuaweiPermission(activity);

                            } else {
                                activity.startActivity(Utils.getAppDetailSettingIntent(activity));
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // Only the cancel button and the back key report failure. After the
                            // settings jump, no callback fires until the caller checks again.
                            mPermissionsResult.forbitPermissons();
                        }
                    })
                    // Closing it with the back key is the same as the cancel button.
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The null check skips the report when cancelPermissionDialog has
                            // already cleared the field. This keeps a button press from reporting
                            // failure a second time.
                            if (mPermissionDialog != null) {
                                cancelPermissionDialog();
                                mPermissionsResult.forbitPermissons();
                            }
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }


    /**
     * 关闭权限管理的对话框
     */
    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            // cancel() is used rather than dismiss() so that the cancel listener is notified. That
            // listener's null check reads the field cleared on the next line.
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }

    }
}
