/*
 * Static helpers for the following tasks: looking up the running process name by pid, converting
 * dp to pixels, checking for a fixed set of symbols, testing for null or empty, comparing two
 * views by id, and printing stack traces. Stack-trace printing is gated by isShowMessage, and
 * isEmpty calls it when it catches an exception.
 */
package com.cylanex.paysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 其他工具类全放在里面
 */

public class OtherUtils {
    public static boolean isShowMessage = true;

    /**
     * 获取当前进程的名字
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(context.ACTIVITY_SERVICE);

        // Scans the app's running processes for the entry with this pid. If none matches, the
        // method falls through and returns null.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * dip转换成像素的工具方法
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 5dp at density 2.75 is 13.75, which becomes 14 rather than 13.
        return (int) (dipValue * scale + 0.5f);
    }

    //是否包含特殊字符
    public static boolean hasSpecialCharacter(String msg) {
        String regEx = "[~!@#$%^&*<>]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(msg);
        // find() succeeds if any one of ~ ! @ # $ % ^ & * < > appears anywhere in msg.
        boolean flag = m.find();
        if (flag) {
            return true;
        }

        return false;
    }

    /**
     * 判断字符串对象是否为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) return true;
        try {
            String str = String.valueOf(obj);
            // An object whose string form is the text "null" counts as empty, as well as a null
            // reference.
            if (str.equals("null")) return true;
            if (str.equals("")) return true;
        } catch (Exception e) {
            showErrorMessage(e);
            return true;
        }
        return false;
    }

    public static boolean isclicked(View submitbtn, View view1) {
        // Views are matched by id rather than by identity, so two views that share an id count as
        // the same click. view1 may be null, but submitbtn must not be.
        if (view1 != null && submitbtn.getId() == view1.getId()) {
            return true;
        }
        return false;
    }

    public static void showErrorMessage(Throwable e) {
        if (isShowMessage) {
            e.printStackTrace();
        }
    }
}
