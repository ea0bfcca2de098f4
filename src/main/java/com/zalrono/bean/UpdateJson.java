/*
 * Carries the answer slots, audio, experience text, knowledge points, tags and recall time of a
 * note update. The seven-argument constructor copies only non-empty values and leaves the rest
 * null. It passes experience text, knowledges and tags through StringEscapeUtils.escapeJava;
 * recallTime is filled only by its setter.
 */
package com.zalrono.bean;

import android.text.TextUtils;

import com.garlalia.core.utils.StringEscapeUtils;

public class UpdateJson {
	private String myAnswer_0;

	private String myAnswer_1;

	private String myAnswer_2;

	private String audio;

	private String experienceText;

	private String knowledges;

	private String tags;

	/**
	 * Has no constructor parameter; only setRecallTime fills it.
	 */
	private String recallTime;
	
	public UpdateJson() {
		
	}

	public UpdateJson(String myAnswer_0, String myAnswer_1, String myAnswer_2, String audio, 
			String experienceText, String knowledges, String tags) {
		// Each check uses TextUtils.isEmpty, so both null and empty strings leave the field null.
		if (!TextUtils.isEmpty(myAnswer_0))
			this.myAnswer_0 = myAnswer_0;
		
		if (!TextUtils.isEmpty(myAnswer_1))
			this.myAnswer_1 = myAnswer_1;
		
		if (!TextUtils.isEmpty(myAnswer_2))
			this.myAnswer_2 = myAnswer_2;
		
		if (!TextUtils.isEmpty(audio))
			this.audio = audio;
		
		if (!TextUtils.isEmpty(experienceText))
			this.experienceText = StringEscapeUtils.escapeJava(experienceText);
		
		if (!TextUtils.isEmpty(knowledges))
			this.knowledges = StringEscapeUtils.escapeJava(knowledges);
		
		if (!TextUtils.isEmpty(tags))
			this.tags = StringEscapeUtils.escapeJava(tags);
	}

	public String getMyAnswer_0() {
		return myAnswer_0;
	}

	public void setMyAnswer_0(String myAnswer_0) {
		this.myAnswer_0 = myAnswer_0;
	}

	public String getMyAnswer_1() {
		return myAnswer_1;
	}

	public void setMyAnswer_1(String myAnswer_1) {
		this.myAnswer_1 = myAnswer_1;
	}

	public String getMyAnswer_2() {
		return myAnswer_2;
	}

	public void setMyAnswer_2(String myAnswer_2) {
		this.myAnswer_2 = myAnswer_2;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getExperienceText() {
		return experienceText;
	}

	/**
	 * Unlike the constructor, these three setters escape whatever they receive with no empty
	 * check, and the getters return the escaped form.
	 */
	public void setExperienceText(String experienceText) {
		this.experienceText = StringEscapeUtils.escapeJava(experienceText);
	}

	public String getKnowledges() {
		return knowledges;
	}

	public void setKnowledges(String knowledges) {
		this.knowledges = StringEscapeUtils.escapeJava(knowledges);
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = StringEscapeUtils.escapeJava(tags);
	}

	public String getRecallTime() {
		return recallTime;
	}

	/**
	 * Stored as given, without escaping.
	 */
	public void setRecallTime(String recall_time) {
		this.recallTime = recall_time;
	}
}
