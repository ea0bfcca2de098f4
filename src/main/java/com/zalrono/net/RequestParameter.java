package com.zalrono.net;

/*
 * 筛选的更新列表从服务器获取数据项数据  
 */
public class RequestParameter {
	//1. 知识点
	public static String knowledge;
	//标识
	public static String tag;
	//类型
	public static String type;
	//创建时间的起始时间
	public static String start_creation_time;
	//创建时间的终结止时间
	public static String end_creation_time;
	//回想时间的起始时间
	public static String start_recall_time;
	//回想时间的终止时间
	public static String end_recall_time;
	//创建时间的排序
	public static String creation_time  = "desc";
	//回想时间的排序
	public static String recall_time = "desc";
	//开始的记录数
	public static int startRecord = 0;
	//每单页记录数
	public static int records_per_page  = 10;
	//2. 科目
	public static String subject;
}
