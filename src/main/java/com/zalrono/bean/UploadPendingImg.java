/*
 * Records one image of a pending upload as a type, a path and a number, all fixed by the
 * constructor and exposed through getters.
 */
package com.zalrono.bean;

public class UploadPendingImg {
	int type = -1;
	String path = "";
	int number = -1;

	public UploadPendingImg(int type, String path, int number) {
		this.type = type;
		this.path = path;
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public int getNumber() {
		return number;
	}

}
