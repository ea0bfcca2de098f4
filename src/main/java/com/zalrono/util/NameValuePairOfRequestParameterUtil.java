/*
 * Builds a URL query string one name/value pair at a time, and holds the filter and paging values
 * of a list request in one shared instance. Callers get the instance from getSingleInstance and
 * reset it with clearParameter or clearPreviousParameter. They then add pairs with addParameter
 * and read the text with getParameter. The static isFirstParameter flag and the instance's
 * nameAndValue string have to be reset together, which both clear methods do; otherwise the next
 * query starts with "&" or keeps the old pairs.
 */
package com.zalrono.util;

import com.garlalia.core.utils.StringEscapeUtils;

/** 
 * @ClassName: NameValuePairOfRequestParameterUtil 
 * @Description: 单例
 */
public class NameValuePairOfRequestParameterUtil {

	/**
	 * The one instance, created on first use inside getSingleInstance and returned by every later
	 * call.
	 */
	private static NameValuePairOfRequestParameterUtil nvp;
	/**
	 * Static, so it is shared by every caller. It decides whether addParameter writes "?" or "&",
	 * and clearParameter sets it back to true.
	 */
	public static boolean isFirstParameter = true;

	/**
	 * Starts as an empty string, while the other String fields start as null until their setters
	 * run.
	 */
	private String subjectCode = "";
	private String creationTimeStart;// 新建日期区间---开始时间
	private String creationTimeEnd;// 新建日期区间--结束时间
	private String creationTime;// 新建时间
	private String recallTime;// 回看日期
	private String recallTimeStart;// 回顾日期区间---开始时间
	private String recallTimeEnd;// 回顾日期区间--结束时间
	private String knowledges;// 知识点
	private String tags;// 标签
	private int fromIndex;// 加载开始索引
	
	/**
	 * Page size used until setRecordsPerPage changes it.
	 */
	private int recordsPerPage = 20;// 每页显示20条目记录
	
	/**
	 * Query text built so far. It starts empty, grows only through addParameter and is emptied by
	 * both clear methods.
	 */
	private String nameAndValue = "";

	private String dateType;
	
	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	private NameValuePairOfRequestParameterUtil() {

	}

	/**
	 * The null check and the assignment run under the class lock, so concurrent first calls end up
	 * with one instance; the return happens after the lock is released.
	 */
	public static NameValuePairOfRequestParameterUtil getSingleInstance() {
		synchronized (NameValuePairOfRequestParameterUtil.class) {
			if (nvp == null) {
				nvp = new NameValuePairOfRequestParameterUtil();
			}
		}
		return nvp;
	}

	/**
	 * Appends one pair as given, with no URL encoding, and a null value becomes empty. Example:
	 * after clearParameter, calling addParameter("a","1") then addParameter("b",null) gives
	 * "?a=1&b=".
	 */
	public void addParameter(String name, String value) {
		// The flag is static, so the first pair added after a reset gets "?" and every later pair
		// gets "&", whichever caller adds it.
		if (isFirstParameter) {
			String newValue;
			if (null == value) {
				newValue = "";
			} else {
				newValue = value;
			}
			this.nameAndValue += "?" + name + "=" + newValue;
			isFirstParameter = false;
		} else {
			String newValue;
			if (null == value) {
				newValue = "";
			} else {
				newValue = value;
			}
			this.nameAndValue += "&" + name + "=" + newValue;
		}
	}

	/**
	 * Same effect as clearParameter.
	 */
	public void clearPreviousParameter() {
		isFirstParameter = true;
		this.nameAndValue = "";
	}

	public String getParameter() {
		return nameAndValue;
	}

	public void clearParameter() {
		isFirstParameter = true;
		nameAndValue = "";
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public String getRecallTime() {
		return recallTime;
	}

	public void setRecallTime(String recallTime) {
		this.recallTime = recallTime;
	}

	public String getCreationTimeStart() {
		return creationTimeStart;
	}

	public void setCreationTimeStart(String creationTimeStart) {
		this.creationTimeStart = creationTimeStart;
	}

	public String getCreationTimeEnd() {
		return creationTimeEnd;
	}

	public void setCreationTimeEnd(String creationTimeEnd) {
		this.creationTimeEnd = creationTimeEnd;
	}

	public String getRecallTimeStart() {
		return recallTimeStart;
	}

	public void setRecallTimeStart(String recallTimeStart) {
		this.recallTimeStart = recallTimeStart;
	}

	public String getRecallTimeEnd() {
		return recallTimeEnd;
	}

	public void setRecallTimeEnd(String recallTimeEnd) {
		this.recallTimeEnd = recallTimeEnd;
	}

	public String getKnowledges() {
		return knowledges;
	}

	public void setKnowledges(String knowledges) {
		// The value goes through StringEscapeUtils.escapeJava before it is stored, so
		// getKnowledges returns the escaped form, not the raw input; setTags does the same for
		// tags.
		this.knowledges = StringEscapeUtils.escapeJava(knowledges);
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = StringEscapeUtils.escapeJava(tags);
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public void setFromIndex(int fromIndex) {
		this.fromIndex = fromIndex;
	}

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	public void setRecordsPerPage(int recordsPerPage) {
		this.recordsPerPage = recordsPerPage;
	}

}
