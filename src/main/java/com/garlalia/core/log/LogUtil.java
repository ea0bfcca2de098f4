/*
 * Wraps android.util.Log. Nothing is written unless enableDefaultLog is set, and a null message is
 * logged as an empty string.
 */
package com.garlalia.core.log;

import android.util.Log;

/**
 * 日志辅助类。
 */
public class LogUtil {
    /**
     * Returned in place of Log's byte count, so a caller can tell that nothing was written.
     */
    private static final int RETURN_NOLOG = -1;
    /**
     * 日志开关，关闭时不输出日志到Logcat
     */
    public static boolean enableDefaultLog = false;


    public static int i(String tag, String msg) {
        msg = (null == msg ? "" : msg);
        return enableDefaultLog ? Log.i(tag, msg) : RETURN_NOLOG;
    }

    public static int d(String tag, String msg) {
        msg = (null == msg ? "" : msg);
        return enableDefaultLog ? Log.d(tag, msg) : RETURN_NOLOG;
    }


    public static int e(String tag, String msg) {
        msg = (null == msg ? "" : msg);
        return enableDefaultLog ? Log.e(tag, msg) : RETURN_NOLOG;
    }


    public static int w(String tag, String msg) {
        msg = (null == msg ? "" : msg);
        return enableDefaultLog ? Log.w(tag, msg) : RETURN_NOLOG;
    }

}
