package com.zalrono.util;

import java.util.HashMap;

public class SubjectCodeMappingUtil {

	public static final HashMap<String, Integer> subjectChineseMapping = new HashMap<String, Integer>();

	public static final HashMap<String, Integer> subjectEnglishMapping = new HashMap<String, Integer>();

	/**
	 * 得到学科代码字段和学科的中文映射
	 * @return
	 */
	public static HashMap<String, Integer> getSubjectChineseMapping() {
		// Each call puts the same entries into the shared static map again and returns that map,
		// so repeated calls leave its contents unchanged.
		subjectChineseMapping.put("语文",1);
		subjectChineseMapping.put("数学",2);
		subjectChineseMapping.put("英语",3);
		subjectChineseMapping.put("物理",4);
		subjectChineseMapping.put("化学",5);
		// Several names share code 14, so this map is many-to-one.
		subjectChineseMapping.put("史地政生",14);
		subjectChineseMapping.put("生物",14);
		subjectChineseMapping.put("史地政",14);
		return subjectChineseMapping;
	}
	
	/**
	 * 得到学科代码字段和学科的英文映射
	 * @return
	 */
	public static HashMap<String, Integer> getSubjectEnglishMapping() {
		subjectEnglishMapping.put("native",1);
		subjectEnglishMapping.put("math",2);
		subjectEnglishMapping.put("english",3);
		subjectEnglishMapping.put("physical",4);
		subjectEnglishMapping.put("chemical",5);
		subjectEnglishMapping.put("other",14);
		return subjectEnglishMapping;
	}

}
