/*
 * Wraps android.util.Log so that every message goes out under the single TAG, with the caller's
 * tag folded into the text, and only while DEBUG is true. The loger* methods split long messages
 * into 3000-character pieces and pass each piece to the level method of the same name. The DEBUG
 * check therefore applies to each piece, but the splitting itself runs whether or not DEBUG is
 * set.
 */
package com.cylanex.paysdk.utils;

import android.util.Log;

/**
 * Log打印统一类
 */

public class LogUtils {
    public static final String TAG = "ShadowTAG";
    /**
     * Public and mutable. Setting it to false silences all five level methods, and through them
     * every loger* method.
     */
    public static boolean DEBUG = true;

    public static void e(String tag,String msg) {
        if (DEBUG) {
            // The caller's tag becomes a prefix of the text. For example, tag "Pay" and msg "ok"
            // log "Pay=======>ok" under ShadowTAG.
            Log.e(TAG,tag+"=======>"+msg);
        }
    }
    public static void d(String tag,String msg) {
        if (DEBUG) {
            Log.d(TAG,tag+"=======>"+msg);
        }
    }
    public static void i(String tag,String msg) {
        if (DEBUG) {
            Log.i(TAG,tag+"=======>"+msg);
        }
    }

    public static void v(String tag,String msg) {
        if (DEBUG) {
            Log.v(TAG,tag+"=======>"+msg);
        }
    }

    public static void w(String tag,String msg) {
        if (DEBUG) {
            Log.w(TAG,tag+"=======>"+msg);
        }
    }

    //解决日志打印过长不全的问题
    public static void logerD(String tag,String msg) {
        // Messages of up to 3000 characters go out in one call under the tag unchanged.
        int segmentSize = 3 * 1000;
        if (msg.length() <= segmentSize){
            d(tag,msg);
        }else {
            // Each piece gets its start offset appended to the tag, so the pieces can be put back
            // in order. For example, 7000 characters under "Net" log as Net0 (0–2999), Net3000
            // (3000–5999) and Net6000 (the last 1000).
            for (int start = 0; start < msg.length(); start += segmentSize) {
                int end = Math.min(start + segmentSize, msg.length());
                d(tag+start, msg.substring(start, end));
            }
        }
    }

    public static void logerE(String tag,String msg) {
        int segmentSize = 3 * 1000;
        if (msg.length() <= segmentSize){
            e(tag,msg);
        }else {
            for (int start = 0; start < msg.length(); start += segmentSize) {
                int end = Math.min(start + segmentSize, msg.length());
                e(tag+start, msg.substring(start, end));
            }
        }
    }
    public static void logerI(String tag, String msg) {
        int segmentSize = 3 * 1000;
        if (msg.length() <= segmentSize){
            i(tag,msg);
        }else {
            for (int start = 0; start < msg.length(); start += segmentSize) {
                int end = Math.min(start + segmentSize, msg.length());
                i(tag+start, msg.substring(start, end));
            }
        }
    }

    public static void logerW(String tag, String msg) {
        int segmentSize = 3 * 1000;
        if (msg.length() <= segmentSize){
            w(tag,msg);
        }else {
            for (int start = 0; start < msg.length(); start += segmentSize) {
                int end = Math.min(start + segmentSize, msg.length());
                w(tag+start, msg.substring(start, end));
            }
        }
    }
}
