/*
 * Loads per-subject note statistics from the server in parallel, then loads the recommended-note
 * statistics, storing each result in static fields of GlobalApplication. getDataIfNoToken moves
 * the work onto a GlobalThreadPool thread, logging in first when the shared token is blank.
 * getAllClassesData starts six Worker threads that share one CountDownLatch and blocks until all
 * have counted down, whatever their outcome. Only then does getRecommendData run its own request
 * on a pool thread and call the listener from a finally block. Each request refreshes the token
 * through CheckTokenUtils and retries once when the server rejects it.
 */
package com.zalrono.util;

import com.garlalia.core.common.GlobalThreadPool;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.ZalroNoConfig;
import com.zalrono.bean.AmountsOfRecommendNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.listener.OnLoadAllClassDataCompletionListener;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

//NOTICE：从服务器中获取各科笔记
public class LoadAllClassDataUtil {

	/**
	 * 如果token为空则先获取token，否则直接获取各个科目的笔记
	 * 
	 * @param listener
	 */
	public static void getDataIfNoToken(final OnLoadAllClassDataCompletionListener listener) {
		// 如果token为空则先获取token，否则直接获取各个科目的笔记
		if (StringUtils.isBlank(GlobalApplication.token)) {
			// Both branches run off the caller's thread because getAllClassesData blocks on a
			// latch while the workers run.
			GlobalThreadPool.startRunInThread(new Runnable() {

				@Override
				public void run() {
					// setToken must finish before the loads start so that their requests carry the
					// new token.
					CheckTokenUtils.setToken();
					getAllClassesData(listener);
				}
			});

		} else {
			GlobalThreadPool.startRunInThread(new Runnable() {

				@Override
				public void run() {
					getAllClassesData(listener);
				}
			});
		}

	}

	/**
	 * 读取全部class的数据
	 * 
	 * @param listener
	 */
	public static void getAllClassesData(final OnLoadAllClassDataCompletionListener listener) {
		// The keys must match the names used below; each Integer looked up is unboxed into the
		// Worker's int code.
		final HashMap<String, Integer> hashMap = SubjectCodeMappingUtil.getSubjectEnglishMapping();
		// The count must equal the number of Workers started; starting fewer than six would leave
		// await blocked for good.
		CountDownLatch latch = new CountDownLatch(6);
		// 分别加载各科目的统计数据
		Worker chinese = new Worker(hashMap.get("native"), latch);
		chinese.start();
		Worker math = new Worker(hashMap.get("math"), latch);
		math.start();
		Worker english = new Worker(hashMap.get("english"), latch);
		english.start();
		Worker physical = new Worker(hashMap.get("physical"), latch);
		physical.start();
		Worker chemical = new Worker(hashMap.get("chemical"), latch);
		chemical.start();
		Worker other = new Worker(hashMap.get("other"), latch);
		other.start();
		try {
			// Returns once all six workers have counted down, including any that failed, since
			// each one counts down in finally.
			latch.await();
			getRecommendData(listener);
		} catch (InterruptedException e) {
			// The listener is reached only through getRecommendData, so an interrupted wait ends
			// without notifying it.
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one subject's statistics on its own thread, stores the result in that subject's
	 * GlobalApplication field, then counts the shared latch down.
	 */
	static class Worker extends Thread {
		int mSubjectCode;
		CountDownLatch mCountDownLatch;

		public Worker(int subjectCode, CountDownLatch latch) {
			this.mSubjectCode = subjectCode;
			this.mCountDownLatch = latch;
		}

		@Override
		public void run() {
			try {
				// 获取各科统计数据
				AmountsOfRecommendNoteBean bean;
				// The query carries the current time in milliseconds and the global token as read
				// at this moment.
				String request = String.format("api/wrongQuestion/subject/stats?subjectCode=%s&timestamp=%s&token=%s", mSubjectCode, System.currentTimeMillis(),
						GlobalApplication.token);
				String s = PoolingClientConnectionManager.doHttpGet(request);
				try {
					bean = JsonParseUtil.parseAmount(s);
				} catch (TokenInvalidateException e) {
					String token;
					// The workers log in one at a time, each taking the token it got, which another
					// worker's refused answer may blank at once.
					synchronized (CheckTokenUtils.class) {
						CheckTokenUtils.setToken();
						token = GlobalApplication.token;
					}
					s = PoolingClientConnectionManager.doHttpGet(String.format("api/wrongQuestion/subject/stats?subjectCode=%s&timestamp=%s&token=%s", mSubjectCode,
							System.currentTimeMillis(), token));
					// A second failure here, token or otherwise, is caught by the outer handler
					// and leaves the subject's field unchanged.
					bean = JsonParseUtil.parseAmount(s);
				}
				// A code with no case leaves every field as it was.
				switch (mSubjectCode) {
				case ZalroNoConfig.CHINESE:
					
					GlobalApplication.chineseBean = bean;
					break;
				case ZalroNoConfig.MATH:
					GlobalApplication.mathBean = bean;
					break;
				case ZalroNoConfig.ENGLISH:
					GlobalApplication.englishBean = bean;
					break;
				case ZalroNoConfig.PHYSICAL:
					GlobalApplication.physicalBean = bean;
					break;

				case ZalroNoConfig.CHEMICAL:
					GlobalApplication.chemicalBean = bean;
					break;
				case ZalroNoConfig.OTHER:
					GlobalApplication.otherBean = bean;
					break;
				default:
					break;
				}

			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				// Counting down in finally keeps the latch moving even when the request or the
				// parse throws.
				mCountDownLatch.countDown();
			}
		}
		
	}

	/**
	 * 读取今日必做的统计数据，完成后通知listener
	 * 
	 * @param listener
	 */
	private static void getRecommendData(final OnLoadAllClassDataCompletionListener listener) {
		// 获取今日必做的统计数据
		GlobalThreadPool.startRunInThread(new Runnable() {

			@Override
			public void run() {
				// This statistics request uses subject code 0 plus a dateType=2 parameter, and its
				// result goes to GlobalApplication.recommendBean.
				try {
					// 获得今日必做数量
					String request = String.format("api/wrongQuestion/subject/stats?subjectCode=%s&timestamp=%s&token=%s", 0, System.currentTimeMillis(),
							GlobalApplication.token) + "&dateType=2";
					String result = PoolingClientConnectionManager.doHttpGet(request);
					try {
						GlobalApplication.recommendBean = JsonParseUtil.parseAmount(result);
					} catch (TokenInvalidateException e) {
						// Unlike in Worker, this refresh is not synchronized on
						// CheckTokenUtils.class, and the retry reads the token straight from
						// GlobalApplication.
						CheckTokenUtils.setToken();
						GlobalApplication.recommendBean = JsonParseUtil.parseAmount(PoolingClientConnectionManager.doHttpGet(String.format(
								"api/wrongQuestion/subject/stats?subjectCode=%s&timestamp=%s&token=%s", 0, System.currentTimeMillis(), GlobalApplication.token)
								+ "&dateType=2"));
					}
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					// The listener is called in finally, so it fires once whether the fetch
					// succeeded, failed or was retried.
					listener.onLoadAllClassDataCompletion();
				}
			}
		});
	}
}
