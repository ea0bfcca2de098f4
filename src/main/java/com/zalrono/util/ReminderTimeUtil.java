/*
 * Keeps per-subject reminder times in the app's private "data" SharedPreferences in step with the
 * server. getReminderTimes downloads the times and stores each one under a subject key (native,
 * math, english, physical, chemical, other). updateReminderTimes reads those same six keys back
 * and posts them, so the key names in both methods must match. Both methods do their work inside a
 * Runnable handed to GlobalThreadPool. When parsing reports an invalid token, they retry once with
 * a refreshed token. They also share retryCount, which limits repeats after failures.
 */
package com.zalrono.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garlalia.core.common.GlobalThreadPool;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.zalrono.ZalroNoConfig;
import com.zalrono.bean.ReminderTimeBean;
import com.zalrono.context.GlobalApplication;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * @ClassName: ReminderTimeUtil
 * @Description: 提醒时间的工具类 
 */
public class ReminderTimeUtil {

	private final Context mContext;
	private final SharedPreferences sp;
	/**
	 * get/update 错误重试次数
	 */
	private int retryCount = 0;

	public ReminderTimeUtil(Context context) {
		this.mContext = context;
		sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * @Title: getReminderTimes
	 * @Description: 获取提醒时间
	 */
	public void getReminderTimes() {

		// With retryCount at 0 and every attempt failing, attempts run at counts 0, 1 and 2, and
		// the next call sees 3 and does nothing. The count is not reset here, so getReminderTimes
		// stays idle until a later success or updateReminderTimes clears it.
		if (retryCount < 3) {
			GlobalThreadPool.startRunInThread(new Runnable() {

				@Override
				public void run() {
					try {
						String parameter = String.format(
								ServerURLConstantUtil.ACHIEVE_REMINDER_TIME,
								GlobalApplication.token);
						String jsonStr = PoolingClientConnectionManager
								.doHttpGet(parameter);
						Log.d("ReminderTimeUtil", "getReminderTimes-->> " + jsonStr);
						ArrayList<ReminderTimeBean> reminderTimes;
						try {
							reminderTimes = JsonParseUtil
									.parseGetReminderTimes(jsonStr);
						} catch (TokenInvalidateException e) {
							// Refreshes GlobalApplication.token, rebuilds the URL and repeats the
							// request once; a second failure falls through to the outer catch.
							CheckTokenUtils.setToken();
							parameter = String.format(
									ServerURLConstantUtil.ACHIEVE_REMINDER_TIME,
									GlobalApplication.token);
							jsonStr = PoolingClientConnectionManager
									.doHttpGet(parameter);
							reminderTimes = JsonParseUtil
									.parseGetReminderTimes(jsonStr);
						}

						int code = 0;
						SharedPreferences.Editor e = sp.edit();

						for (int i = 0; i < reminderTimes.size(); i++) {
							code = reminderTimes.get(i).getSubjectCode();
							// Subject codes that match no case are ignored, so their times are
							// never stored.
							switch (code) {
							// 语文
							case ZalroNoConfig.CHINESE:
								e.putString("native", reminderTimes.get(i).getReviewTime());
								break;
							// 数学
							case ZalroNoConfig.MATH:
								e.putString("math", reminderTimes.get(i).getReviewTime());
								break;
							// 英语
							case ZalroNoConfig.ENGLISH:
								e.putString("english", reminderTimes.get(i).getReviewTime());
								break;
							// 物理
							case ZalroNoConfig.PHYSICAL:
								e.putString("physical", reminderTimes.get(i).getReviewTime());
								break;
							// 化学
							case ZalroNoConfig.CHEMICAL:
								e.putString("chemical", reminderTimes.get(i).getReviewTime());
								break;
							case ZalroNoConfig.OTHER:// other
								e.putString("other", reminderTimes.get(i).getReviewTime());
								break;
							default:
								break;
							}
						}
						// All puts are written in one commit, after the whole list has been read.
						e.commit();
						retryCount = 0;
					} catch (Throwable e) {
						// 异常重试
						retryCount++;
						getReminderTimes();
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * @Title: updateReminderTimes
	 * @Description: 修改提醒时间
	 */
	public void updateReminderTimes() {

		// Unlike getReminderTimes, this method clears retryCount when the limit is reached. Three
		// failed attempts (counts 0, 1, 2) are followed by a call that resets the count to 0 and
		// stops.
		if (retryCount >= 3) {
			retryCount = 0;
			return;
		} else {
			GlobalThreadPool.startRunInThread(new Runnable() {

				@Override
				public void run() {

					// 传入科目
					String subjectCode[] = new String[] { "native", "math",
							"english", "physical", "chemical", "other" };
					HashMap<String, String> hm = new HashMap<String, String>();
					try {
						// The array order fixes the field names: native is sent as subjectCode_1
						// and other as subjectCode_6. A key that was never stored is sent as an
						// empty string.
						for (int i = 0; i < subjectCode.length; i++) {
							hm.put("subjectCode_" + (i + 1),
									sp.getString(subjectCode[i], ""));
						}
						hm.put("token", GlobalApplication.token);
						String str = PoolingClientConnectionManager.doHttpPost(
								ServerURLConstantUtil.UPDATE_REMINDER_TIME, hm,
								null);

						boolean isSuccess = true;
						Log.d("ReminderTimeUtil", "updateReminderTimes-->> " + str);
						try {
							isSuccess = JsonParseUtil.isSuccess(str);
						} catch (TokenInvalidateException e) {
							CheckTokenUtils.setToken();
							// Only the token entry is replaced, so the retry posts the same
							// subject times.
							hm.put("token", GlobalApplication.token);
							str = PoolingClientConnectionManager.doHttpPost(
									ServerURLConstantUtil.UPDATE_REMINDER_TIME, hm,
											null);
							isSuccess = JsonParseUtil.isSuccess(str);
						}

						// A false result counts as a failure and is retried the same way as an
						// exception.
						if (!isSuccess) {
							// 异常
							retryCount++;
							updateReminderTimes();
						} else {
							retryCount = 0;
						}
					} catch (Throwable e) {
						// 异常
						e.printStackTrace();
						retryCount++;
						updateReminderTimes();
					}
				}
			});
		}
	}

}
