/*
 * When Wi-Fi is connected at a broadcast, pushes queued wrong-question work to the server on pool
 * threads. New notes wait in a shared vector and are posted to the add endpoint head first under
 * one lock, after a possible batching pause. Edits wait in a shared concurrent map keyed by note
 * id, and each goes to the edit endpoint on its own thread. In both paths an item leaves its queue
 * only after a success reply.
 */
package com.zalrono.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlalia.core.common.GlobalThreadPool;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.log.LogUtil;
import com.zalrono.bean.ResponseBean;
import com.zalrono.bean.UpdatePendingBean;
import com.zalrono.bean.UploadResultBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.context.UploadPendingMap;
import com.zalrono.net.NetworkState;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkChangeReceiver extends BroadcastReceiver {
	
	/**
	 * Call time of the previous sleep() on this instance; 0 means none yet.
	 */
	long lastTimeStamp = 0;
	/** Held while a thread sends the shared queue of new notes, so no two threads post the same head. */
	private static final Object SENDING = new Object();
	@Override
	public void onReceive(Context context, Intent intent) {	
		
		if(NetworkState.isWifiConnected(context)){
			final Vector<UploadPendingMap> vector = GlobalApplication.getSingleUploadPending();
			GlobalThreadPool.startRunInThread(new Runnable() {				
				@Override
				public void run() {
					// 距上次调用不足30秒时先等待60秒，以便一次发送多条待上传数据
					sleep();
					// Items are sent strictly in order, by one thread at a time. The head leaves the
					// vector only after a success response; a failure stops the pass, and the head
					// waits for the next Wi-Fi broadcast, ahead of anything behind it.
					synchronized (SENDING) {
						while (vector.size() > 0 ) {
							try {
								String str = PoolingClientConnectionManager.doHttpPost("api/wrongQuestion/add", vector.get(0).getStringMap(), vector.get(0).getFileMap());
								if(JsonParseUtil.isSuccess(str)){
									vector.remove(vector.get(0));
								} else {
									break;
								}
							} catch (Throwable e) {
								LogUtil.e("upload", "add 异常 ");
								e.printStackTrace();
								break;
							}
						}
					}
				}
			});
		}
		
		if(NetworkState.isWifiConnected(context)){
			// Iterating keys() of a ConcurrentHashMap tolerates removals made by the worker
			// threads below while this loop is still running.
			final ConcurrentHashMap<String,UpdatePendingBean> map = GlobalApplication.getUpdatePendingMap();
			Enumeration<String> keys = map.keys();
			// 异步线程同步到网络
			while(keys.hasMoreElements()){
				// Key and bean are captured as finals because each entry is sent from its own pool
				// thread, so edits run in parallel and in no set order.
				final String key = keys.nextElement();
				final UpdatePendingBean bean = map.get(key);
				
				GlobalThreadPool.startRunInThread(new Runnable() {				
					@Override
					public void run() {
						UploadResultBean<ResponseBean> result = null;
						try{
							HashMap<String, String> params = new HashMap<String, String>();
							HashMap<String, File> files = new HashMap<String, File>();
	
							params.put("id", key);
							params.put("param", bean.getParam());
							params.put("token", GlobalApplication.token);
							
							
							// Each answer image and the audio are attached only when the path is
							// non-null and non-empty, and the audio path is trimmed first.
							if(bean.getMyAnswer_0() != null && !"".equals(bean.getMyAnswer_0())){
								files.put("myAnswer_0",new File(bean.getMyAnswer_0()));
							}
							
							if(bean.getMyAnswer_1() != null && !"".equals(bean.getMyAnswer_1())){
								files.put("myAnswer_1",new File(bean.getMyAnswer_1()));
							}
							
							if(bean.getMyAnswer_2() != null && !"".equals(bean.getMyAnswer_2())){
								files.put("myAnswer_2",new File(bean.getMyAnswer_2()));
							}
							
							if(bean.getAudio() != null && !"".equals(bean.getAudio())){
								files.put("audio",new File(bean.getAudio().trim()));
							}
							
							String str = "";
									str = PoolingClientConnectionManager.doHttpPost("api/wrongQuestion/edit",3,params,files);
									// An invalid-token reply triggers one token refresh and one
									// repost with the new token. Any further failure lands in the
									// outer catch and keeps the entry in the map.
									try {
										result = JsonParseUtil.uploadResParse(str);
									} catch (TokenInvalidateException e) {
										CheckTokenUtils.setToken();
										params.put("token", GlobalApplication.token);
										str = PoolingClientConnectionManager.doHttpPost("api/wrongQuestion/edit",3,params,files);
										result = JsonParseUtil.uploadResParse(str);
									}
								
								
								if(result != null && result.isSuccess()){
									map.remove(key);
								}
							
						} catch (final Throwable e) {
							LogUtil.e("upload", "update 异常 ");
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Pauses 60 seconds when called under 30 seconds after the previous call, and on the first
	 * call too, where the gap is 0. Example: calls at 0 s, 20 s and 50 s pause, pause, and don't
	 * pause, since 50 − 20 = 30 s is not under 30 s.
	 */
	private void sleep() {
		long timestamp = System.currentTimeMillis();
		if (lastTimeStamp == 0) {
			lastTimeStamp = timestamp;
		}
		if (lastTimeStamp != 0 && (timestamp - lastTimeStamp < 30 * 1000)) {
			lastTimeStamp = timestamp;
			try {
				// 距上次不足30秒，等待60秒后再发送添加错题
				Thread.sleep(60*1000);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e("NetworkChangeReceiver", "houtai gegnxin chuxian cuowu");
			}
		}
			lastTimeStamp = timestamp;
	}

}
