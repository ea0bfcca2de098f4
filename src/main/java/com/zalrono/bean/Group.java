package com.zalrono.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点分组：一级知识点及其二级知识点
 */
public class Group {

	public String string;

	public List<String> children = new ArrayList<String>();

	public Group(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public List<String> getChildren() {
		return children;
	}

	public void setChildren(List<String> children) {
		this.children = children;
	}

}
