/*
 * Static helpers for crash-log collection: building a folder path under external storage, checking
 * that five permissions are granted, keeping a crash timestamp in the private "crash_log"
 * preferences, and asking LogFileStorage whether an upload log file is present. getCrashTime and
 * saveCrashTimeToSp use the same preference key, so getCrashTime reads back whatever
 * saveCrashTimeToSp stored.
 */
package com.garlalia.logcollector.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garlalia.core.utils.SystemUtil;
import com.garlalia.logcollector.capture.LogFileStorage;

import java.io.File;

/**
 * 工具类.
 *
 */
public class LogCollectorUtility {

    private static final String TAG = SystemUtil.class.getName();

    /**
     * The context is not read; the path is the external storage root plus "/easy_tech/<folder>/",
     * e.g. folder "crash" gives "<root>/easy_tech/crash/", and nothing is created on disk here.
     */
    public static File getExternalDir(Context context, String folder) {
        return new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/easy_tech/" + folder + "/");
    }

    /**
     * 检测所需添加的权限.
     */
    public static boolean hasPermission(Context context) {
        // Stays false for a null context, and no toast is shown in that case.
        boolean isExist = false;
        if (context != null) {
            boolean addInternet = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
            boolean addPhoneStatus = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean addWriteSD = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean addNetState = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean addWifiState = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
            // A toast appears if any of the five permissions is missing; true is returned only
            // when all five are granted.
            if (!addInternet || !addPhoneStatus || !addWriteSD
                    || !addNetState || !addWifiState) {
                Log.d(TAG, "没有添加权限");
                Toast.makeText(context.getApplicationContext(), "没有添加权限",
                        Toast.LENGTH_SHORT).show();
            }
            if (addInternet && addPhoneStatus && addWriteSD && addNetState
                    && addWifiState) {
                isExist = true;
            }
        }
        return isExist;
    }

    public static long getCrashTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "crash_log", Context.MODE_PRIVATE);
        // Default used when no time was saved: the current time in whole seconds, e.g. 12,345,678
        // ms gives 12,345.
        long currentTimeSeconds = System
                .currentTimeMillis() / 1000;
        return sp.getLong("crashTime", currentTimeSeconds);
    }


    public static void saveCrashTimeToSp(Context context, long crashStartTime) {
        SharedPreferences sp = context.getSharedPreferences(
                "crash_log", Context.MODE_PRIVATE);
        // commit writes synchronously before returning.
        sp.edit().putLong("crashTime", crashStartTime).commit();
    }

    /**
     * 判断上次崩溃文件是否存在
     */
    public static boolean isLogFileExists(Context context) {
        // Presence is decided only by a non-null result from getUploadLogFile; no exists() check
        // is made here.
        File logFile = LogFileStorage.getInstance(context).getUploadLogFile();
        if (logFile != null) {
            return true;
        } else {
            return false;
        }
    }
}
