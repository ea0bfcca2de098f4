/*
 * Maps subject names to the integer subject codes in ZalroNoConfig: one map is keyed by Chinese
 * names and the other by lowercase English keys. Both maps are public static and stay empty until
 * their getter runs. Each getter call puts its fixed entries again and returns the same shared
 * map.
 */
package com.zalrono.util;

import com.zalrono.ZalroNoConfig;

import java.util.HashMap;

public class SubjectCodeMappingUtil {

	public static final HashMap<String, Integer> subjectChineseMapping = new HashMap<String, Integer>();

	public static final HashMap<String, Integer> subjectEnglishMapping = new HashMap<String, Integer>();

	/**
	 * 得到学科代码字段和学科的中文映射
	 * @return
	 */
	public static HashMap<String, Integer> getSubjectChineseMapping() {
		subjectChineseMapping.put("语文",ZalroNoConfig.CHINESE);
		subjectChineseMapping.put("数学",ZalroNoConfig.MATH);
		subjectChineseMapping.put("英语",ZalroNoConfig.ENGLISH);
		subjectChineseMapping.put("物理",ZalroNoConfig.PHYSICAL);
		subjectChineseMapping.put("化学",ZalroNoConfig.CHEMICAL);
		// Three Chinese keys (the combined subject group, biology and the three-subject group) all
		// share the OTHER code, so a code can map back to several keys.
		subjectChineseMapping.put("史地政生",ZalroNoConfig.OTHER);
		subjectChineseMapping.put("生物",ZalroNoConfig.OTHER);
		subjectChineseMapping.put("史地政",ZalroNoConfig.OTHER);
		return subjectChineseMapping;
	}
	
	/**
	 * 得到学科代码字段和学科的英文映射
	 * @return
	 */
	public static HashMap<String, Integer> getSubjectEnglishMapping() {
		// The Chinese-language subject uses the key native here, the same string
		// TimeNotificationUtil reads as a preference key.
		subjectEnglishMapping.put("native",ZalroNoConfig.CHINESE);
		subjectEnglishMapping.put("math",ZalroNoConfig.MATH);
		subjectEnglishMapping.put("english",ZalroNoConfig.ENGLISH);
		subjectEnglishMapping.put("physical",ZalroNoConfig.PHYSICAL);
		subjectEnglishMapping.put("chemical",ZalroNoConfig.CHEMICAL);
		subjectEnglishMapping.put("other",ZalroNoConfig.OTHER);
		return subjectEnglishMapping;
	}

}
