/*
 * Sends a saved crash log to the uploadCrashLog endpoint as form fields, and deletes the local
 * file only after the server confirms. The file is read fully into memory on the calling thread,
 * then HttpCom posts it asynchronously and the callback decides whether to delete. A failed,
 * cancelled or unparsable reply leaves the file in place for another attempt.
 */
package com.cylanex.paysdk.utils;

import android.content.Context;

import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 把上次崩溃留下的日志文件上传到服务器，上传成功后删除文件
 */
public class CrashLogUtil {
    private static final String TAG = "CrashLogUtil";

    private static CrashLogUtil instance;

    private CrashLogUtil() {
    }

    public static synchronized CrashLogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CrashLogUtil();
        }
        return instance;
    }

    /**
     * 以表单参数 file_name、content（文件全文）异步上传，服务器回 code 200 时删除文件
     */
    public void uploadExceptionToServer(String filePath, String fileName) {
        final File file = new File(filePath);
        String content;
        try {
            content = readFile(file);
        } catch (IOException e) {
            LogUtils.e(TAG, "崩溃日志读取失败：" + e.getMessage());
            // A missing or unreadable file ends the call with only a log entry, and no request is
            // sent.
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("file_name", fileName);
        params.put("content", content);
        HttpCom.POST(NetRequestURL.uploadCrashLog, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when code is missing or not a number, so such a reply
                    // counts as a failure and the file is kept.
                    if (jsonObject.optInt("code") == 200) {
                        // The log shows the boolean returned by delete, so a file that could not
                        // be removed appears as false.
                        LogUtils.d(TAG, "崩溃日志上传成功，删除：" + file.delete());
                    } else {
                        LogUtils.e(TAG, "崩溃日志上传失败：" + jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "uploadCrashLog 数据解析异常");
                }
            }

            @Override
            public void onFailure(String message, String tag) {
                LogUtils.e(TAG, "崩溃日志上传失败：" + message);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {
            }
        }, params, "uploadCrashLog");
    }

    private String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are collected first and decoded once as UTF-8, so a multi-byte character
            // split across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // Closing in finally releases the stream even when a read throws.
            in.close();
        }
    }
}
