/*
 * Describes one new note waiting for upload: its id, creation and recall-plan times, subject code,
 * experience text and audio, knowledge points, tags and image list. All values are set together in
 * the single constructor and can be changed later through the setters.
 */
package com.zalrono.bean;

import java.util.ArrayList;

/**
 * 待编辑类Bean，用于描述增加新条目
 */
public class UploadPendingBean {
	/**
	 * Public as well as settable, so it can change without going through setId.
	 */
	public int id;
	/**
	 * Times are kept as strings with no format check.
	 */
	private String creation_time;
	// 复习计划时间
	private String recall_plan_time;
	private int subject_code;
	private String experience_text;
	private String experience_audio;
	private String knowledges;
	private String tags;
	/**
	 * The list is stored by reference in the constructor and the setter and is returned as is by
	 * getImgs, so changes a caller makes to it show up here.
	 */
	private ArrayList<UploadPendingImg> imgs;

	public UploadPendingBean(int id, String creation_time,
			String recall_plan_time, int subject_code, String experience_text,
			String experience_audio, String knowledges, String tags,
			ArrayList<UploadPendingImg> imgs) {
		super();
		this.id = id;
		this.creation_time = creation_time;
		this.recall_plan_time = recall_plan_time;
		this.subject_code = subject_code;
		this.experience_text = experience_text;
		this.experience_audio = experience_audio;
		this.knowledges = knowledges;
		this.tags = tags;
		this.imgs = imgs;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreation_time() {
		return creation_time;
	}

	public void setCreation_time(String creation_time) {
		this.creation_time = creation_time;
	}

	public String getRecall_plan_time() {
		return recall_plan_time;
	}

	public void setRecall_plan_time(String recall_plan_time) {
		this.recall_plan_time = recall_plan_time;
	}

	public int getSubject_code() {
		return subject_code;
	}

	public void setSubject_code(int subject_code) {
		this.subject_code = subject_code;
	}

	public String getExperience_text() {
		return experience_text;
	}

	public void setExperience_text(String experience_text) {
		this.experience_text = experience_text;
	}

	public String getExperience_audio() {
		return experience_audio;
	}

	public void setExperience_audio(String experience_audio) {
		this.experience_audio = experience_audio;
	}

	public String getKnowledges() {
		return knowledges;
	}

	public void setKnowledges(String knowledges) {
		this.knowledges = knowledges;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public ArrayList<UploadPendingImg> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<UploadPendingImg> imgs) {
		this.imgs = imgs;
	}

}
