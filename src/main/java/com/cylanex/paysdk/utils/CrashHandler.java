/*
 * Replaces the process-wide default uncaught exception handler with itself and keeps the previous
 * one to forward to. init must run before a crash, because it captures the context that
 * saveCrashLog uses for the cache path, package name and version details. Each report is appended
 * to one fixed file, so crashes that occur before the next upload accumulate in that file.
 */
package com.cylanex.paysdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.cylanex.paysdk.bean.SdkDomain;

import org.xutils.x;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息追加到崩溃日志文件（SdkDomain.init 会在下次启动时上传），再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /** 与 SdkDomain.init 查找的路径一致 */
    private static final String CRASH_LOG_PATH = "/Crash/YoucsySdkCrash/crash_log.txt";

    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 可重复调用：已经安装时只更新 Context
     */
    public void init(Context context) {
        Context ctx = context != null ? context : x.app();
        // The application context is preferred, so the handler does not keep an activity alive for
        // the life of the process.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed stops mDefaultHandler from being set to this object,
        // which would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written before delegating because the previous handler normally ends the
        // process; if there was none, nothing runs after the write.
        saveCrashLog(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) {
        File file;
        // External storage is used when SdkDomain reports it available, otherwise the app's cache
        // directory, with the same relative path under either one.
        if (SdkDomain.isSDAvailable()) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + CRASH_LOG_PATH);
        } else {
            file = new File(mContext.getCacheDir().getAbsolutePath() + CRASH_LOG_PATH);
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        PrintWriter pw = null;
        try {
            // Append mode keeps earlier reports that have not been uploaded yet.
            pw = new PrintWriter(new FileWriter(file, true));
            pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            pw.println("package: " + mContext.getPackageName() + " " + DeviceManagerUtil.getVersionName(mContext)
                    + "(" + DeviceManagerUtil.getVersionCode(mContext) + ")");
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (API " + Build.VERSION.SDK_INT + ")");
            pw.println("thread: " + thread.getName());
            // printStackTrace writes the full trace, including any "Caused by" chain, after the
            // header lines.
            ex.printStackTrace(pw);
            pw.println();
        } catch (IOException e) {
            LogUtils.e(TAG, "崩溃日志写入失败：" + e.getMessage());
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
}
