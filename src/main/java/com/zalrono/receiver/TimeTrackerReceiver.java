/*
 * On each broadcast, a pool thread compares the server clock with six per-subject reminder times
 * saved in the "data" preferences. Each match starts a Timer whose task fetches that subject's
 * wrong notes and posts a notification. Every tenth broadcast also refreshes the reminder times
 * through ReminderTimeUtil. Tasks hand their result to showNotification through the shared list
 * field, guarded by a lock on the receiver.
 */
package com.zalrono.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.util.Log;

import com.garlalia.core.common.GlobalThreadPool;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.log.LogUtil;
import com.zalrono.R;
import com.zalrono.ZalroNoConfig;
import com.zalrono.activity.WrongNoteListActivity_new;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.ReminderTimeUtil;
import com.zalrono.util.ServerTimeUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimeTrackerReceiver extends BroadcastReceiver {

	/**
	 * Last parsed wrong-note list, written by whichever NotificationTask ran most recently and
	 * read by showNotification.
	 */
	List<WrongNoteBean> list;
	Timer timer;

	// 每收到10次广播，从服务器重新获取一次提醒时间
	private int mQueryServerReminderTimeCount = 0;
	private ReminderTimeUtil mReminderTimeUtil;

	@Override
	public void onReceive(Context context, Intent arg1) {

		// 提醒时间接口服务器请求相关
		mQueryServerReminderTimeCount++;
		LogUtil.d("TimeTrackerReceiver", "mQueryServerReminderTimeCount = "+mQueryServerReminderTimeCount);
		// Reaching 10 resets the count to 0, so times are refreshed on broadcasts 10, 20, 30 and
		// so on. The util is built lazily on the first refresh.
		if (mQueryServerReminderTimeCount == 10) {
			mQueryServerReminderTimeCount = 0 ;
			if (mReminderTimeUtil == null) {
				mReminderTimeUtil  = new ReminderTimeUtil(context);
				mReminderTimeUtil.getReminderTimes();
			} else {
				mReminderTimeUtil.getReminderTimes();
			}
		}
		
		final Context ctx = context;
		GlobalThreadPool.startRunInThread(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				
				SharedPreferences sp = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);

				// The server time is fetched with the current token and cut to characters 11
				// through 15, which must equal a stored reminder string exactly for that subject
				// to fire.
				String currentTimeStr = ServerTimeUtil.getServerTime(GlobalApplication.token);
				String userName = sp.getString("name", "");
				currentTimeStr = currentTimeStr.substring(11, 16);
				String physical = sp.getString("physical", "");
				String math = sp.getString("math", "");
				String chemical = sp.getString("chemical", "");
				String english = sp.getString("english", "");
				String native_time = sp.getString("native", "");
				String other = sp.getString("other", "");



				// Order matters: index k here pairs with subjectRemindId[k] and
				// subjectCodeArray[k], keeping physical, math, chemical, English, native and other
				// aligned.
				String[] subjectRemindTime = new String[] { physical, math, chemical, english, native_time, other };

				for (int k = 0; k < subjectRemindTime.length; k++) {
					if (currentTimeStr.equals(subjectRemindTime[k])) {
						StringBuffer sb = new StringBuffer();
						// The subject code sent to the server is the id followed by "@"; for
						// example, an id of 3 gives "3@".
						sb.append("" + subjectRemindId[k]).append("@");
						String subjectCode = sb.toString();

						Log.d("TimeTrackerReceiver", "remind time subjectCodes = "+subjectCode);
						final Timer t = new Timer();
						// Each match gets its own Timer, whose task runs at once and then every
						// 600 000 ms, i.e. every 10 minutes, and cancels that Timer itself.
						t.scheduleAtFixedRate(new NotificationTask(ctx, subjectRemindId[k], subjectCodeArray[k], sp, subjectCode, userName, t), 0, 600000);

					}
				}
				Log.d("TimeTrackerReceiver", "在receive方法中执行的时间总数 为   "+(System.currentTimeMillis()-start));
			}
		});
	}


	class NotificationTask extends TimerTask {
		int counter = 0, mSubjectId;
		String mSubjectName,  mSubjectCode, jsonStr, mUserName;
		Context ctx;
		SharedPreferences sp;
		Timer timer;
		static final String PAGE = "0";
		static final String PAGESIZE = "10";

		public NotificationTask(Context ctx, int id, String subjectName, SharedPreferences sp, String subjectCode, String userName, Timer timer) {
			this.ctx = ctx;
			this.sp = sp;
			this.mSubjectId = id;
			this.mSubjectName = subjectName;
			this.mSubjectCode = subjectCode;
			this.timer = timer;
			this.mUserName = userName;
		}

		@Override
		public void run() {
			try {
				// The post-increment compares first, so the runs with counter 0, 1 and 2, at 0, 10
				// and 20 minutes, notify, and the fourth run cancels the timer. Failed runs still
				// count.
				if (counter++ <=2) {
					String timeStr = "";
					String params = "subjectCode=" + mSubjectCode + "&insertTime=" + timeStr + "&knowledges=&tags=&page=" + PAGE + "&pageSize=" + PAGESIZE + "&token="
							+ GlobalApplication.token;

					String url = "api/wrongQuestion/list?" + params;
					// One task at a time fills the shared list and posts from it.
					synchronized (TimeTrackerReceiver.this) {
						jsonStr = PoolingClientConnectionManager.doHttpGet(url);		
						
						try {
							// The result goes into the outer receiver's list field, which
							// showNotification reads for its extras. All tasks share that field,
							// so the lock above is held until the notification is posted.
							list = JsonParseUtil.parseWNB(jsonStr);
						} catch (TokenInvalidateException e) {
							// After a token refresh, the query is rebuilt with the new token and
							// sent once more. A second failure falls to the outer catch and skips
							// this run's notification.
							CheckTokenUtils.setToken();
							String retryParams = "subjectCode=" + mSubjectCode + "&insertTime=" + timeStr + "&knowledges=&tags=&page=" + PAGE + "&pageSize=" + PAGESIZE + "&token="
									+ GlobalApplication.token;
							jsonStr = PoolingClientConnectionManager.doHttpGet("api/wrongQuestion/list?"+retryParams);
							list = JsonParseUtil.parseWNB(jsonStr);
						}		
					
						showNotification(ctx, mSubjectName, ctx.getResources().getString(R.string.time_reminder_notification_title), mSubjectCode, list.size(), mSubjectId, mUserName);
					}
				} else {
					timer.cancel();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static final String[] subjectCodeArray = {"物理","数学","化学","英语","语文","史地生政"};
	public static final int [] subjectRemindId = {ZalroNoConfig.PHYSICAL,ZalroNoConfig.MATH,ZalroNoConfig.CHEMICAL,ZalroNoConfig.ENGLISH,ZalroNoConfig.CHINESE,ZalroNoConfig.OTHER};
	/**
	 * Builds an auto-cancelling notification with the default sound; tapping it opens
	 * WrongNoteListActivity_new with the shared list copied into a Parcelable array. The size
	 * argument only feeds the message text, so callers must set list first.
	 */
	public void showNotification(Context ctx, String subjectName, String title, String subjectCode, int size, int id, String userName) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification();
		mNotification.icon = R.drawable.app_icon;

		mNotification.tickerText = title;
		mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotification.audioStreamType = Notification.STREAM_DEFAULT;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(ctx, WrongNoteListActivity_new.class);
		Parcelable[] parcelables = new Parcelable[list.size()];
		for (int i = 0; i < list.size(); i++) {
			parcelables[i] = list.get(i);
		}
		intent.putExtra("fromNotification", true);
		intent.putExtra("subjectCode", subjectCode);
		intent.putExtra("dateType", 2);
		intent.putExtra("array", parcelables);

		// One pending intent a subject, holding the latest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, id, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		// Notifying with the subject id replaces any earlier notification for that subject, so
		// repeated runs update one entry rather than stacking.
		mNotification.setLatestEventInfo(ctx, title, userName + "，亲 今天 " + subjectName + " 有 " + size + " 道错题需要复习。", contentIntent);
		nm.notify(id, mNotification);
	}
}
