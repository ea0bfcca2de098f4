/*
 * Holds request parameter names as public static Strings. They are not final, so any code can
 * reassign one, and every request built from it afterwards sends the new name.
 */
package com.zalrono.util;

/** 统一维护所有请求参数的命名规则 **/
public class NameOfRequestParameterUtil {
	/** 科目代码 */
	public static String subject = "subjectCode";
	
	public static String dateType = "dateType";

	/** 错题笔记的插入时间字段名 **/
	public static String insertTime = "insertTime";
	/** 错题笔记的最近再次做题的时间 **/
	public static String recallTime = "recallTime";

	/** 错题笔记插入的时间段 开始 **/
	public static String insertTimeStart = "insertTimeStart";
	/** 错题笔记插入的时间段 截止 **/
	public static String insertTimeEnd = "insertTimeEnd";

	/** 错题笔记，再次做题的的时间段开始 **/
	public static String recallTimeStart = "recallTimeStart";
	/** 错题笔记，再次做题的的时间段结束 **/
	public static String recallTimeEnd = "recallTimeEnd";

	/** 指定知识点 **/
	public static String knowledges = "knowledges";
	/** 指定标签 * */
	public static String tags = "tags";

	/** 指定页数 **/
	public static String page = "page";

	public static String pageSize = "pageSize";

}
