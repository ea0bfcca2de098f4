/*
 * Holds one shared instance whose six public strings are read from the private "data" preferences;
 * each is empty when its key is missing. The synchronized getter creates the instance only on the
 * first call, and later calls ignore their context.
 */
package com.zalrono.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TimeNotificationUtil {

	
	/**通知设置*/
	public String MATH;
	public String NATIVE;
	public String ENGLISH;
	public String CHEMICAL;
	public String PHYSICAL;
	public String OTHER;
	
	private static SharedPreferences sp;
	
	private static TimeNotificationUtil singleInstance;
	
	private TimeNotificationUtil(){}
	
	public static synchronized TimeNotificationUtil getSingleInstance(Context context){
		if(singleInstance==null){
			// sp must be set before the constructor runs, because the instance initializer below
			// reads it.
			sp=context.getSharedPreferences("data", Context.MODE_PRIVATE);
			singleInstance = new TimeNotificationUtil();
		}
		return singleInstance;
	}
	{
		// This runs once, when the instance is created, so these fields keep the values stored at
		// that moment.
		MATH=sp.getString("math", "");
		NATIVE=sp.getString("native", "");
		ENGLISH=sp.getString("english", "");
		CHEMICAL=sp.getString("chemical", "");
		PHYSICAL=sp.getString("physical", "");
		OTHER=sp.getString("other", "");
	}
	

}
