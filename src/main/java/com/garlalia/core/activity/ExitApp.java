/*
 * Singleton that tracks activities through weak references, so its onTerminate can finish every
 * activity still alive before calling the superclass. Activities join with addActivity and leave
 * with removeActivity. getListSize counts all entries, including ones whose activity was already
 * collected.
 */
package com.garlalia.core.activity;

import android.app.Activity;

import com.garlalia.core.app.JianDanCoreApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于退出网站,绑定了activity生命周期的管理
 * 
 */
public class ExitApp extends JianDanCoreApplication
{
	private static ExitApp exitApp = null;

	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	// 单例
	private ExitApp()
	{

	}

	public static synchronized ExitApp getExitApp()
	{
		if (exitApp == null)
		{
			exitApp = new ExitApp();
		}
		return exitApp;
	}

	// 添加activity到list
	public void addActivity(Activity activity)
	{
		activities.add(new WeakReference<Activity>(activity));
	}

	// 删除activity从list
	public void removeActivity(Activity activity)
	{
		for (WeakReference<Activity> weak : activities)
		{
			if (activity == weak.get())
			{
				activities.remove(weak);
				// Stopping right after the removal keeps the loop from advancing over a list it
				// just changed, which would throw ConcurrentModificationException.
				break;
			}
		}
	}

	public int getListSize()
	{
		return activities.size();
	}

	// 用于退出
	@Override
	public void onTerminate()
	{
		for (WeakReference<Activity> weak : activities)
		{
			Activity activity = weak.get();
			// 已被回收的activity无需结束
			if (activity != null)
			{
				activity.finish();
			}
		}
		super.onTerminate();
	}
}
