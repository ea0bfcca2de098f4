/*
 * Application subclass that, at process start, runs the base initialisation and starts
 * LogCollector. LogCollector gets the user name saved in the "data" preferences plus fixed app and
 * device type codes, after which MobclickAgent analytics is configured. It also holds process-wide
 * static state: per-subject AmountsOfRecommendNoteBean slots, the token, an update-support flag,
 * and shared collections of pending update and upload work. Static getters hand out the live
 * collection instances, so every caller reads and mutates the same objects.
 */
package com.zalrono.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlalia.core.app.JianDanCoreApplication;
import com.garlalia.logcollector.LogCollector;
import com.zalrono.bean.AmountsOfRecommendNoteBean;
import com.zalrono.bean.UpdatePendingBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalApplication extends JianDanCoreApplication {
    public static AmountsOfRecommendNoteBean recommendBean;
    public static AmountsOfRecommendNoteBean mathBean;
    public static AmountsOfRecommendNoteBean chineseBean;
    public static AmountsOfRecommendNoteBean englishBean;
    public static AmountsOfRecommendNoteBean physicalBean;
    public static AmountsOfRecommendNoteBean chemicalBean;
    public static AmountsOfRecommendNoteBean otherBean;
    /**
     * Vector synchronises each single call, but a multi-step sequence such as check-then-remove
     * needs the caller's own locking.
     */
    private static Vector<HashMap<String, UpdatePendingBean>> updatePending = new Vector<HashMap<String, UpdatePendingBean>>();
    private static Vector<UploadPendingMap> uploadPending = new Vector<UploadPendingMap>();
    /**
     * Package-private, so classes in com.zalrono.context can use these maps without the getters.
     */
    static ConcurrentHashMap<String, UpdatePendingBean> updatePendingMap = new ConcurrentHashMap<String, UpdatePendingBean>();
    static ConcurrentHashMap<String, String> listOfUploadString = new ConcurrentHashMap<String, String>();
    static ConcurrentHashMap<String, File> listOfUploadFile = new ConcurrentHashMap<String, File>();
    public static boolean isSupportUpdate = true;
    private static final String APP_RESTART_ACTION = "com.zalrono.restart";
    /**
     * Starts empty until some other code assigns it.
     */
    public static String token = "";
    private static final int APP_TYPE = 2;
    private static final int DEVICE_TYPE = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        SharedPreferences sharePreferences = getSharedPreferences("data",
                Context.MODE_PRIVATE);
        // An empty name is passed to LogCollector when nothing was saved under "name".
        String username = sharePreferences.getString("name", "");
        LogCollector.init(getApplicationContext(), APP_RESTART_ACTION, username, APP_TYPE, DEVICE_TYPE);
        //mobclick友盟 start
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.openActivityDurationTrack(true);
        MobclickAgent.setSessionContinueMillis(0x1D4C0);
        //mobclick友盟 end
    }

    @Override
    protected void init() {
        super.init();
    }

    public static ConcurrentHashMap<String, UpdatePendingBean> getUpdatePendingMap() {
        return updatePendingMap;
    }

    public static ConcurrentHashMap<String, String> getListOfUploadString() {
        return listOfUploadString;
    }

    public static ConcurrentHashMap<String, File> getListOfUploadFile() {
        return listOfUploadFile;
    }

    /**
     * The synchronized modifier only covers returning the reference; later use of the Vector
     * relies on its own per-call locking.
     */
    public synchronized static Vector<HashMap<String, UpdatePendingBean>> getSingleUpdatePending() {
        return updatePending;
    }

    public synchronized static Vector<UploadPendingMap> getSingleUploadPending() {
        return uploadPending;
    }
}
