/*
 * Holds the success flag, code and message shared by server responses. The type parameter is not
 * used here; it only lets subclasses such as CommonResponse type their data.
 */
package com.zalrono.bean;

/**
 * 服务器返回的公共部分：success、code（1 为 token 失效）、message
 */
public class BaseResponse<T> {

	private boolean success;

	private int code;

	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
