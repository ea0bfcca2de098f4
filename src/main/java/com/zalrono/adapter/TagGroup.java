package com.zalrono.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags sharing a first character: the title is that character, the list holds "content@tagId".
 */
public class TagGroup {

	private String title;
	private final List<String> list = new ArrayList<String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getList() {
		return list;
	}
}
