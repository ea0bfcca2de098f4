/*
 * Shows the splash layout and decides which screen opens next. onCreate may first upload a pending
 * log file, and then loadData either starts an update check or goes straight to autoLogin. Update
 * results, install outcomes and login outcomes are then handled as messages in mHandler's switch.
 * That switch ends by starting WelcomeActivity, LogonActivity or SubjectSelectionActivity_new, or
 * by finishing after an install. The elapsed time since startTime keeps each of those three
 * screens from opening before about TIME_DELAY.
 */
package com.zalrono.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.logcollector.LogCollector;
import com.garlalia.logcollector.OnUploadLogCompletionListener;
import com.garlalia.logcollector.utils.LogCollectorUtility;
import com.zalrono.R;
import com.zalrono.bean.CheckVersionBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.listener.OnCheckUpdateCompleteListener;
import com.zalrono.listener.OnLoadAllClassDataCompletionListener;
import com.zalrono.net.NetworkState;
import com.zalrono.util.CheckUpdateUtil;
import com.zalrono.util.DownLoadApkUtil;
import com.zalrono.util.LoadAllClassDataUtil;
import com.zalrono.util.LogonUtil;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity implements OnCheckUpdateCompleteListener {
    /**
     * Minimum splash time in milliseconds, counted from startTime, before the welcome, logon or
     * subject selection screen opens.
     */
    private static final int TIME_DELAY = 3000;
    /**
     * Message codes for mHandler's switch, with a distinct value for each case; FIRST_LOGIN,
     * LOGIN_SUCCESS and LOGIN_FAIL are public so code outside this class can send them.
     */
    private static final int INSTALL_APP_OK = 1001;
    private static final int INSTALL_APP_FAIL = 1002;
    protected static final int CHECK_UPDATE_END = 1003;
    private static final int TURN_TO_LOGON_PAGE = 1004;
    private static final int INSTALL_APP_CANCEL = 1005;
    public static final int FIRST_LOGIN = 1006;
	public static final int LOGIN_SUCCESS = 1007;
	public static final int LOGIN_FAIL = 1008;
	protected static final int GET_ALL_CLASS_DATA_COMPLETE = 1009;
    private CheckUpdateUtil mCheckUpdateUtil = null;
    private DownLoadApkUtil mDownLoadApkUtil = null;
    /**
     * Set in onCreate after the task-root check; the delay checks for FIRST_LOGIN,
     * GET_ALL_CLASS_DATA_COMPLETE and TURN_TO_LOGON_PAGE all measure from it.
     */
    private long startTime = 0;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // When this activity is not its task's root, it closes at once and none of the start-up
        // steps run.
        if (!isTaskRoot()) { 
            finish();
            return;
        } 
		setContentView(R.layout.activity_splash);
		startTime = System.currentTimeMillis();
		
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		// An unset preference counts as joined; the log is uploaded first only when the user has
		// joined and a log file exists.
		boolean isJoinUserExperiencePlan = sp.getBoolean("join_user_experience_plan", true);
		if (isJoinUserExperiencePlan && LogCollectorUtility.isLogFileExists(getApplicationContext())) { 
			uploadLogFile();
		} else {
			loadData();
		}
	}

	/**
	 * 检查更新或自动登录
	 */
    private void loadData() {
    	// With updates supported, start-up waits for onCheckUpdateComplete instead of logging in;
    	// both util fields are set only on this branch, and the CHECK_UPDATE_END case reads them.
    	if (GlobalApplication.isSupportUpdate) {
        	mCheckUpdateUtil = new CheckUpdateUtil(this, this);
        	mDownLoadApkUtil = new DownLoadApkUtil(this);
        	mCheckUpdateUtil.checkUpdate();
        } else {
        	autoLogin();
        }
    }
	
    /**
     * 上传日志文件
     */
    private void uploadLogFile() {
		// On Wi-Fi the upload gets no listener and start-up continues at once; on other networks
		// loadData runs only after the upload reports completion.
		if (NetworkState.isWifiConnected(this)) { 
			LogCollector.upload(this, null);
			loadData();
		} else {
			LogCollector.upload(this, new OnUploadLogCompletionListener(){

				@Override
				public void onUploadLogCompletion() {
					loadData();
				}});
		}
	}

	/**
	 * Runs start-up steps on the main thread; it is passed both to LogonUtil in autoLogin and to
	 * the update dialog, so their outcomes can arrive here as messages.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        // 安装程序成功
	        case INSTALL_APP_OK:
	            finish();
	            break;
	            
	        // 取消安装程序
	        case INSTALL_APP_CANCEL:
	        	autoLogin();
	            break;

	        // 安装程序出错
	        case INSTALL_APP_FAIL:
	        	autoLogin();
	            break;
	            
	        // 检查更新完成
	        case CHECK_UPDATE_END: 
	        	CheckVersionBean checkVersionBean = (CheckVersionBean)msg.obj;
	        	if (checkVersionBean == null) {
	        		autoLogin();
	        		break;
	        	}
	        	
	        	int version = checkVersionBean.getVersion();
	            // The update dialog appears only when the server version is strictly greater than
	            // the installed version code; an equal or lower version goes to autoLogin.
	            if (mCheckUpdateUtil.getAppVersionCode() < version) {
	            	String url = checkVersionBean.getUrl().trim();
	            	boolean isForcedUpdate = checkVersionBean.isForcedUpdate();
	            	mDownLoadApkUtil.showDownloadDialog("版本升级", "确认升级？", url, "ZalroNoUpdate", isForcedUpdate, this);
	            	break;
	            } else {
	            	autoLogin();
	            	break;
	            }
	            
	        // 去登录页面
	        case TURN_TO_LOGON_PAGE:
	        	Intent i = new Intent(SplashActivity.this, LogonActivity.class);
	            startActivity(i);
	            SplashActivity.this.finish();
	            break;

	        // 首次登入
	        case FIRST_LOGIN:
	            long time = System.currentTimeMillis() - startTime;
	            // If less than TIME_DELAY - 300 ms has passed, the same code is re-sent after the
	            // remaining time. For example, 1000 ms elapsed gives a 2000 ms delay; on
	            // re-delivery about 3000 ms has passed, which clears the 2700 ms bound even if the
	            // message comes slightly early.
	            if (time < TIME_DELAY - 300) {
	            	mHandler.sendEmptyMessageDelayed(FIRST_LOGIN, TIME_DELAY - time);
	            } else {
	            	Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
				    startActivity(intent);
				    SplashActivity.this.finish();
	            }
				break;

	        case LOGIN_SUCCESS:
	        	// The completion callback goes back through GET_ALL_CLASS_DATA_COMPLETE rather
	        	// than opening the next screen directly, so the minimum-display rule still
	        	// applies.
	        	LoadAllClassDataUtil.getDataIfNoToken(new OnLoadAllClassDataCompletionListener(){

					@Override
					public void onLoadAllClassDataCompletion() {
						SplashActivity.this.mHandler.sendEmptyMessage(GET_ALL_CLASS_DATA_COMPLETE);
					}});
				break;
			case LOGIN_FAIL:
				turnToLogonPage();
				break;
	        case GET_ALL_CLASS_DATA_COMPLETE: {
	        	long currentTime = System.currentTimeMillis();
                long time2 = currentTime - startTime;
                if (time2 < TIME_DELAY - 300) {
                	mHandler.sendEmptyMessageDelayed(GET_ALL_CLASS_DATA_COMPLETE, TIME_DELAY - time2);
                } else {
                	Intent intent2 = new Intent(SplashActivity.this, SubjectSelectionActivity_new.class);
    				startActivity(intent2);
    				SplashActivity.this.finish();
                }        	
	        	break;
	        }
	        }      
	    }
	};
	
    private void autoLogin() {
		LogonUtil logonUtil = new LogonUtil(this, mHandler);
		logonUtil.logon();		
	}
    
    private void turnToLogonPage() {
    	long time = System.currentTimeMillis() - startTime;
        if (time < TIME_DELAY - 300) {
        	mHandler.sendEmptyMessageDelayed(TURN_TO_LOGON_PAGE, TIME_DELAY - time);
        } else {
        	mHandler.sendEmptyMessage(TURN_TO_LOGON_PAGE);
        }
    }

	@Override
	public void onCheckUpdateComplete(CheckVersionBean checkVersionBean) { 
		Message msg = Message.obtain();
		msg.obj = checkVersionBean;
		msg.what = CHECK_UPDATE_END;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back and Escape are consumed so the splash cannot be left mid-way; other keys go to the
	    // base class.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_ESCAPE))  
	    {  
	       return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
