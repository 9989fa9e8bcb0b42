/*
 * Writes debug and error lines under one fixed tag. String.valueOf turns null into the text
 * "null", so Log never receives null.
 */
package com.ixtalor.sdk.core.util;

import android.util.Log;

/**
 * 日志，接受 null。
 */
public class LogHelper {
    private static final String TAG = "XTSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
