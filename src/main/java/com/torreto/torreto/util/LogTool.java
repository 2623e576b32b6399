/*
 * Debug helpers around android.util.Log and Toast that do nothing unless DEBUG is true. Every log
 * call writes under the tag "base". Before writing, buildMessage prefixes each message with the
 * calling class and method.
 */
package com.torreto.torreto.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 调试日志
 */

public class LogTool {
    /**
     * Off by default; it is public and mutable, so logging is enabled by setting it at runtime.
     */
    public static boolean DEBUG = false;
    public static final String TAG = "base";

    /**
     * Shows the text as a short toast only in debug mode.
     */
    public static void show(Context context,String str) {
        if (DEBUG) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }

    public static void v(String msg) {
        if (DEBUG)
            Log.v(TAG, buildMessage(msg));
    }

    public static void v(String msg, Throwable tr) {
        if (DEBUG)
            Log.v(TAG, buildMessage(msg), tr);
    }

    public static void d(String msg) {
        if (DEBUG)
            Log.d(TAG, buildMessage(msg));
    }

    public static void d(String msg, Throwable tr) {
        if (DEBUG)
            Log.d(TAG, buildMessage(msg), tr);
    }

    public static void i(String msg) {
        if (DEBUG)
            Log.i(TAG, buildMessage(msg));
    }

    public static void i(String msg, Throwable tr) {
        if (DEBUG)
            Log.i(TAG, buildMessage(msg), tr);
    }

    public static void e(String msg) {
        if (DEBUG)
            Log.e(TAG, buildMessage(msg));
    }

    public static void w(String msg) {
        if (DEBUG)
            Log.w(TAG, buildMessage(msg));
    }

    public static void w(String msg, Throwable tr) {
        if (DEBUG)
            Log.w(TAG, buildMessage(msg), tr);
    }

    /**
     * Logs only the caller prefix and the throwable's stack trace, since the message is empty.
     */
    public static void w(Throwable tr) {
        if (DEBUG)
            Log.w(TAG, buildMessage(""), tr);
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG)
            Log.e(TAG, buildMessage(msg), tr);
    }

    protected static String buildMessage(String msg) {
        // Index 2 skips buildMessage itself (0) and the wrapper such as d (1), so it reaches the
        // code that called LogTool; a Foo.bar calling d("x") gives "Foo.bar(): x" with Foo's full
        // class name. Calling buildMessage directly or through another layer would name the wrong
        // frame.
        StackTraceElement[] cal = new Throwable().fillInStackTrace().getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append(cal[2].getClassName()).append(".").append(cal[2].getMethodName()).append("(): ").append(msg);
        return sb.toString();
    }
}
