/*
 * Adjusts the in-memory recall counters held in GlobalApplication: one bean per subject with today
 * and all counts, plus recommendBean with an overall today count. Each public method picks the
 * subject's bean by subjectCode. It then uses isTodayRecall to decide whether the note's planned
 * time falls on the server's current date. isTodayRecall caches the server date in static fields
 * and asks ServerTimeUtil again only when the cache is blank or the device date has changed. So
 * the first check of a day may make a network request on the calling thread. Decrements stop a
 * subject's today count at 0, and the increment stops it at that subject's all count.
 */
package com.zalrono.util;

import com.garlalia.core.utils.StringUtils;
import com.zalrono.ZalroNoConfig;
import com.zalrono.context.GlobalApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * @ClassName: SetRecallSubjectNumUtil 
 * 设置各科当天需要回忆数量、总共回忆数量
 */
public class SetRecallSubjectNumUtil {
	
	/**
	 * 缓存的服务器系统时间
	 */
	private static String serverTime = "";
	/** The device's date when serverTime was fetched. */
	private static String serverTimeFetchedOn = "";
	
	/**
	 * 各科总回忆数量减少1，如果是当天回忆则当天需要回忆数量也减少1
	 * @param subjectCode 
	 * @param recallPlanTime
	 */
	public static void setAllRecallSubjectNum(int subjectCode, String recallPlanTime, String token) {
		// Shared by all cases; each case reads one bean's counts, changes them and writes them
		// back.
		int todayNum;
		int allNum;
		switch (subjectCode) {
		case ZalroNoConfig.CHINESE:
			// A subject whose bean is null is skipped entirely, so neither its counts nor
			// recommendBean change.
			if (null != GlobalApplication.chineseBean) {
				// Only notes due today lower the today counts; the all count below drops whatever
				// the date.
				if (isTodayRecall(recallPlanTime, token)) {
					todayNum = GlobalApplication.chineseBean.getToday();
					todayNum-=1;
					// Example: a today count of 0 becomes -1 and is set back to 0, while 3 simply
					// becomes 2.
					if (todayNum<0) {
						todayNum = 0;
					}
					GlobalApplication.chineseBean.setToday(todayNum);//需要回忆的当天数量
					
					// The overall today count on recommendBean drops together with the subject's
					// count, and only in this branch.
					GlobalApplication.recommendBean.setToday((GlobalApplication.recommendBean.getToday()-1));
				}
				
				// Example: all 5 becomes 4, even when the note was not due today.
				allNum = GlobalApplication.chineseBean.getAll();
				allNum-=1;
				GlobalApplication.chineseBean.setAll(allNum);//该科总回忆数量
			}
			break;
		case ZalroNoConfig.MATH:
			if (null != GlobalApplication.mathBean) {
				// Same steps as the Chinese case, applied to mathBean.
				if (isTodayRecall(recallPlanTime, token)) {
					todayNum = GlobalApplication.mathBean.getToday();
					todayNum-=1;
					if (todayNum<0) {
						todayNum = 0;
					}
					GlobalApplication.mathBean.setToday(todayNum);
					
					GlobalApplication.recommendBean.setToday((GlobalApplication.recommendBean.getToday()-1));
				}
				
				allNum = GlobalApplication.mathBean.getAll();
				allNum-=1;
				GlobalApplication.mathBean.setAll(allNum);
			}
			break;
		case ZalroNoConfig.ENGLISH:
			if (null != GlobalApplication.englishBean) {
				if (isTodayRecall(recallPlanTime, token)) {
					todayNum = GlobalApplication.englishBean.getToday();
					todayNum-=1;
					if (todayNum<0) {
						todayNum = 0;
					}
					GlobalApplication.englishBean.setToday(todayNum);
					
					GlobalApplication.recommendBean.setToday((GlobalApplication.recommendBean.getToday()-1));
				}
				
				allNum = GlobalApplication.englishBean.getAll();
				allNum-=1;
				GlobalApplication.englishBean.setAll(allNum);
			}
			break;
			
		case ZalroNoConfig.PHYSICAL:
			if (null != GlobalApplication.physicalBean) {
				// Same steps again for physicalBean; each case checks the date separately, so only
				// the matching subject triggers a check.
				if (isTodayRecall(recallPlanTime, token)) {
					todayNum = GlobalApplication.physicalBean.getToday();
					todayNum-=1;
					if (todayNum<0) {
						todayNum = 0;
					}
					GlobalApplication.physicalBean.setToday(todayNum);
					
					GlobalApplication.recommendBean.setToday((GlobalApplication.recommendBean.getToday()-1));
				}
				
				allNum = GlobalApplication.physicalBean.getAll();
				allNum-=1;
				GlobalApplication.physicalBean.setAll(allNum);
			}
			break;
			
		case ZalroNoConfig.CHEMICAL:
			if (null != GlobalApplication.chemicalBean) {
				if (isTodayRecall(recallPlanTime, token)) {
					todayNum = GlobalApplication.chemicalBean.getToday();
					todayNum-=1;
					if (todayNum<0) {
						todayNum = 0;
					}
					GlobalApplication.chemicalBean.setToday(todayNum);
					
					GlobalApplication.recommendBean.setToday((GlobalApplication.recommendBean.getToday()-1));
				}
				
				allNum = GlobalApplication.chemicalBean.getAll();
				allNum-=1;
				GlobalApplication.chemicalBean.setAll(allNum);
			}
			break;
			
		case ZalroNoConfig.OTHER:
			if (null != GlobalApplication.otherBean) {
				if (isTodayRecall(recallPlanTime, token)) {
					todayNum = GlobalApplication.otherBean.getToday();
					todayNum-=1;
					if (todayNum<0) {
						todayNum = 0;
					}
					GlobalApplication.otherBean.setToday(todayNum);
					
					GlobalApplication.recommendBean.setToday((GlobalApplication.recommendBean.getToday()-1));
				}
				
				allNum = GlobalApplication.otherBean.getAll();
				allNum-=1;
				GlobalApplication.otherBean.setAll(allNum);
			}
			break;
			
		// Unknown subject codes change nothing, including recommendBean.
		default:
			break;
		}
	}
	
	/**
	 * 如果是当天回忆，当天需要回忆总数量以及该科当天需要回忆数量减少1
	 * @param subjectCode
	 */
	public static void setTodayRecallSubjectNum(int subjectCode, String recallPlanTime, String token) {
		// recommendBean is lowered before the switch, so it drops by one even when subjectCode
		// matches no case or the subject's bean is null. In setAllRecallSubjectNum, both of those
		// cases leave it unchanged.
		if (isTodayRecall(recallPlanTime, token)) {
			GlobalApplication.recommendBean.setToday(GlobalApplication.recommendBean.getToday()-1);
			
			int num = 0;
			// There is no default case, so an unmatched code leaves every subject bean as it was.
			switch(subjectCode){
			case ZalroNoConfig.CHINESE:
				if (null != GlobalApplication.chineseBean) {
					num = GlobalApplication.chineseBean.getToday();
					num-=1;
					// Same floor as in setAllRecallSubjectNum: a count of 0 stays 0.
					if (num<0) {
						num = 0;
					}
					GlobalApplication.chineseBean.setToday(num);
				}
				break;
				
			case ZalroNoConfig.MATH:
				if (null != GlobalApplication.mathBean) {
					num = GlobalApplication.mathBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.mathBean.setToday(num);
				}
				break;
				
			case ZalroNoConfig.ENGLISH:
				if (null != GlobalApplication.englishBean) {
					num = GlobalApplication.englishBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.englishBean.setToday(num);
				}
				break;
				
			case ZalroNoConfig.PHYSICAL:
				if (null != GlobalApplication.physicalBean) {
					num = GlobalApplication.physicalBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.physicalBean.setToday(num);
				}
				break;
				
			case ZalroNoConfig.CHEMICAL:
				if (null != GlobalApplication.chemicalBean) {
					num = GlobalApplication.chemicalBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.chemicalBean.setToday(num);
				}
				break;
				
			case ZalroNoConfig.OTHER:
				if (null != GlobalApplication.otherBean) {
					num = GlobalApplication.otherBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.otherBean.setToday(num);
				}
				break;
			}
		}
	}
	
	/**
	 * 如果不是当天回忆，当天需要回忆总数量以及该科当天需要回忆数量减少1
	 */
	public static void decreaseTodayRecallSubjectNum(int subjectCode, String recallPlanTime, String token){
		// The reverse condition of setTodayRecallSubjectNum: this runs when the note is not due
		// today. That includes a blank recallPlanTime, since isTodayRecall returns false for blank
		// input.
		if (!isTodayRecall(recallPlanTime, token)) {
			// As in setTodayRecallSubjectNum, this happens before the subject is matched, so it
			// applies to any subjectCode.
			GlobalApplication.recommendBean.setToday(GlobalApplication.recommendBean.getToday()-1);
			
			int num = 0;
			switch(subjectCode){
			case ZalroNoConfig.CHINESE:
				if (null != GlobalApplication.chineseBean) {
					num = GlobalApplication.chineseBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.chineseBean.setToday(num);
				}
				break;
				
			case ZalroNoConfig.MATH:
				if (null != GlobalApplication.mathBean) {
					num = GlobalApplication.mathBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.mathBean.setToday(num);
				}
				break;
				
			case ZalroNoConfig.ENGLISH:
				if (null != GlobalApplication.englishBean) {
					num = GlobalApplication.englishBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.englishBean.setToday(num);
				}
				break;
				
			case ZalroNoConfig.PHYSICAL:
				if (null != GlobalApplication.physicalBean) {
					num = GlobalApplication.physicalBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.physicalBean.setToday(num);
				}
				break;
				
			case ZalroNoConfig.CHEMICAL:
				if (null != GlobalApplication.chemicalBean) {
					num = GlobalApplication.chemicalBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.chemicalBean.setToday(num);
				}
				break;
				
			case ZalroNoConfig.OTHER:
				if (null != GlobalApplication.otherBean) {
					num = GlobalApplication.otherBean.getToday();
					num-=1;
					if (num<0) {
						num = 0;
					}
					GlobalApplication.otherBean.setToday(num);
				}
				break;
			}
		}
	}
	
	/**
	 * 如果是当天回忆，当天需要回忆总数量以及该科当天需要回忆数量增加1
	 */
	public static void addTodayRecallSubjectNum(int subjectCode, String recallPlanTime, String token) {
		// Mirror of setTodayRecallSubjectNum: the overall count rises by one before the subject is
		// matched, and it has no upper limit.
		if (isTodayRecall(recallPlanTime, token)) {
			GlobalApplication.recommendBean.setToday(GlobalApplication.recommendBean.getToday()+1);
			
			int num = 0;
			int max = 0;
			switch(subjectCode){
			case ZalroNoConfig.CHINESE:
				if (null != GlobalApplication.chineseBean) {
					// Example: today 4 with all 4 gives 5, which is capped back to 4; today 2 with
					// all 4 gives 3.
					num = GlobalApplication.chineseBean.getToday();
					num+=1;
					max = GlobalApplication.chineseBean.getAll();//总数量不变
					if (num > max) {//不管何种情况都不能超过该科目总的错题数量
						num = max;
					}
					GlobalApplication.chineseBean.setToday(num);//每天需要回忆的复习的数量
				}
				break;
				
			case ZalroNoConfig.MATH:
				if (null != GlobalApplication.mathBean) {
					num = GlobalApplication.mathBean.getToday();
					num+=1;
					max = GlobalApplication.mathBean.getAll();//总数量不变
					if (num > max) {//不管何种情况都不能超过该科目总的错题数量
						num = max;
					}
					GlobalApplication.mathBean.setToday(num);//每天需要回忆的复习的数量
				}
				break;
				
			case ZalroNoConfig.ENGLISH:
				if (null != GlobalApplication.englishBean) {
					num = GlobalApplication.englishBean.getToday();
					num+=1;
					max = GlobalApplication.englishBean.getAll();//总数量不变
					if (num > max) {//不管何种情况都不能超过该科目总的错题数量
						num = max;
					}
					GlobalApplication.englishBean.setToday(num);//每天需要回忆的复习的数量
				}
				break;
				
			case ZalroNoConfig.PHYSICAL:
				// Same cap as the other subjects, taken from physicalBean's own all count.
				if (null != GlobalApplication.physicalBean) {
					num = GlobalApplication.physicalBean.getToday();
					num+=1;
					max = GlobalApplication.physicalBean.getAll();//总数量不变
					if (num > max) {//不管何种情况都不能超过该科目总的错题数量
						num = max;
					}
					GlobalApplication.physicalBean.setToday(num);//每天需要回忆的复习的数量
				}
				break;
				
			case ZalroNoConfig.CHEMICAL:
				if (null != GlobalApplication.chemicalBean) {
					num = GlobalApplication.chemicalBean.getToday();
					num+=1;
					max = GlobalApplication.chemicalBean.getAll();//总数量不变
					if (num > max) {//不管何种情况都不能超过该科目总的错题数量
						num = max;
					}
					GlobalApplication.chemicalBean.setToday(num);//每天需要回忆的复习的数量
				}
				break;
				
			case ZalroNoConfig.OTHER:
				if (null != GlobalApplication.otherBean) {
					num = GlobalApplication.otherBean.getToday();
					num+=1;
					max = GlobalApplication.otherBean.getAll();//总数量不变
					if (num > max) {//不管何种情况都不能超过该科目总的错题数量
						num = max;
					}
					GlobalApplication.otherBean.setToday(num);//每天需要回忆的复习的数量
				}
				break;
			}
		}
	}
	
	/**
	 * 如果提示时间点为当天的则返回true，否则返回false
	 * @param time
	 * @return
	 */
	public static boolean isTodayRecall(String time, String token){
		// The result stays false unless the two dates match, and also when any step below throws.
		boolean flag = false;
		// Blank or null time returns false without touching the cached server time.
		if (StringUtils.isBlank(time)) {
			return false;
		}
		try {
			// Keeps only the part before the first space, so a "yyyy-MM-dd HH:mm:ss" value becomes
			// "yyyy-MM-dd". The trim stops leading spaces from producing an empty first part.
			time = time.trim().split(" ")[0];
			// The server time is fetched again once the device's date has moved on since the last
			// fetch, so a new day (e.g. after midnight) is seen. Otherwise the cached value is reused.
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
			if (StringUtils.isBlank(serverTime) || !today.equals(serverTimeFetchedOn)) {
				serverTime = ServerTimeUtil.getServerTime(token);
				// Stored with the device's date, not the server's, so the cache is refreshed when
				// the device's day changes, even if the server's day has not.
				serverTimeFetchedOn = today;
			}
			// Cuts the cached value down to its date part; later calls split it again with no
			// effect.
			serverTime = serverTime.split(" ")[0];
			// The match is textual, so a date written in another format, such as without leading
			// zeros, never counts as today.
			if (serverTime.equalsIgnoreCase(time)) {
				flag = true;
			}
		} catch (Exception e) {
			// Exceptions are printed and the method returns false.
			e.printStackTrace();
		}
		
		return flag;
	}
}
