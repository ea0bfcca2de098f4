/*
 * Adds a single T as data to the shared response fields.
 */
package com.zalrono.bean;

/**
 * 带一个数据对象的返回
 */
public class CommonResponse<T> extends BaseResponse<T> {

	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
