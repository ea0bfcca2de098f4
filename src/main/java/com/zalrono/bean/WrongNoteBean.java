/*
 * Holds one wrong-question note as read from the server and passes it between screens as a
 * Parcelable. writeToParcel writes five strings, five string arrays, the source string and three
 * ints, and the Parcel constructor reads them back in that same order, so both must change
 * together. The question, my-answer, right-answer, knowledge and tag fields are arrays holding
 * several entries each.
 */
package com.zalrono.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class WrongNoteBean implements Parcelable {

	// 错题唯一ID
	private String id;
	
	//服务器保存的插入时间
	private String insertTime = "";

	// 复习计划时间
	private String recallTime;
	
	// 所属学科
	private int subjectCode;
	
	/**
	 * Set and read only through its accessors and the parcel, like isRead.
	 */
	private int isQuiet;
	
	// 错题状态，是否已读
	private int isRead;
	
	// 经验过程文本
	private String experienceText;

	// 经验过程语音
	private String audio;

	// 知识点
	private String[] knowledges;

	// 标签
	private String[] tags;
		
	// 原题
	private String[] question;

	// 我的答案
	private String[] myAnswer;

	// 标准答案
	private String[] rightAnswer;

	// 错题来源
	private String source;

	public int getIsQuiet() {
		return isQuiet;
	}

	public void setIsQuiet(int isQuiet) {
		this.isQuiet = isQuiet;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getRecallTime() {
		return recallTime;
	}

	public void setRecallTime(String recallTime) {
		this.recallTime = recallTime;
	}

	public int getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(int subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getExperienceText() {
		return experienceText;
	}

	public void setExperienceText(String experienceText) {
		this.experienceText = experienceText;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String[] getKnowledges() {
		return knowledges;
	}

	public void setKnowledges(String[] knowledges) {
		this.knowledges = knowledges;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public String[] getQuestion() {
		return question;
	}

	public void setQuestion(String[] question) {
		this.question = question;
	}

	public String[] getMyAnswer() {
		return myAnswer;
	}

	public void setMyAnswer(String[] myAnswer) {
		this.myAnswer = myAnswer;
	}

	public String[] getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String[] rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	/**
	 * Leaves every field null or zero except insertTime, which starts as an empty string.
	 */
	public WrongNoteBean() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, since a mismatch would
	 * shift every later value. A null array written by writeStringArray comes back as null from
	 * createStringArray.
	 */
	public WrongNoteBean(Parcel source) {
		super();
		
		this.id = source.readString();
		this.insertTime = source.readString();
		this.recallTime = source.readString();
		this.experienceText = source.readString();
		this.audio = source.readString();
		this.knowledges = source.createStringArray();
		this.tags = source.createStringArray();
		this.question = source.createStringArray();
		this.myAnswer = source.createStringArray();
		this.rightAnswer = source.createStringArray();
		this.source = source.readString();
		this.subjectCode = source.readInt();
		this.isQuiet = source.readInt();
		this.isRead = source.readInt();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * Strings go first, then arrays, then ints; Parcel accepts null strings and null arrays here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(insertTime);
		dest.writeString(recallTime);
		dest.writeString(experienceText);
		dest.writeString(audio);
		dest.writeStringArray(knowledges);
		dest.writeStringArray(tags);
		dest.writeStringArray(question);
		dest.writeStringArray(myAnswer);
		dest.writeStringArray(rightAnswer);
		dest.writeString(source);
		dest.writeInt(subjectCode);
		dest.writeInt(isQuiet);
		dest.writeInt(isRead);
	}

	/**
	 * Parcelable requires this static CREATOR field to rebuild notes from a parcel and to size
	 * arrays of them.
	 */
	public static final Parcelable.Creator<WrongNoteBean> CREATOR = new Creator<WrongNoteBean>() {

		@Override
		public WrongNoteBean createFromParcel(Parcel source) {
			return new WrongNoteBean(source);
		}

		@Override
		public WrongNoteBean[] newArray(int size) {
			return new WrongNoteBean[size];
		}

	};

	@Override
	public String toString() {
		return "WrongNoteBean [id=" + id + ", insertTime=" + insertTime
				+ ", recallTime=" + recallTime + ", subjectCode=" + subjectCode
				+ ", isQuiet=" + isQuiet + ", isRead=" + isRead
				+ ", experienceText=" + experienceText + ", audio=" + audio
				+ ", knowledges=" + Arrays.toString(knowledges) + ", tags="
				+ Arrays.toString(tags) + ", question="
				+ Arrays.toString(question) + ", myAnswer="
				+ Arrays.toString(myAnswer) + ", rightAnswer="
				+ Arrays.toString(rightAnswer) + ", source=" + source + "]";
	}

}
