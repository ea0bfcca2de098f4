/*
 * Holds one subject's counts, all and today, as public fields that also have getters and setters.
 * It is Serializable, so it can be put into an Intent or Bundle as an extra.
 */
package com.zalrono.bean;

import java.io.Serializable;

/**
 * 一个学科的错题数量：all 为全部，today 为今天需要复习的
 */
public class AmountsOfRecommendNoteBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int today;

	public int all;

	public int getToday() {
		return today;
	}

	public void setToday(int today) {
		this.today = today;
	}

	public int getAll() {
		return all;
	}

	public void setAll(int all) {
		this.all = all;
	}

}
