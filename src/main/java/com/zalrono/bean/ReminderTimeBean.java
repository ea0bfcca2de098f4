/*
 * Pairs a subject code with that subject's review reminder time. Both are plain fields read and
 * set through getters and setters.
 */
package com.zalrono.bean;

/**
 * 一个学科的提醒时间，reviewTime 为 HH:mm
 */
public class ReminderTimeBean {

	private int subjectCode;

	private String reviewTime;

	public int getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(int subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getReviewTime() {
		return reviewTime;
	}

	public void setReviewTime(String reviewTime) {
		this.reviewTime = reviewTime;
	}

}
