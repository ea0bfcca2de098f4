/*
 * Plain holder for a pending update: a note id, a token, an audio value, a param string and three
 * answer slots, read and written only through getters and setters with no checks or conversion.
 */
package com.zalrono.bean;

/**
 * All fields start null until set, since there is only the default constructor.
 */
public class UpdatePendingBean {
	private String id;
	private String token;
	private String audio;
	private String param;
	private String myAnswer_0;
	private String myAnswer_1;
	private String myAnswer_2;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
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
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
	
}
