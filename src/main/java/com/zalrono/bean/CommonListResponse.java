/*
 * Adds a list of T as data to the shared success, code and message fields.
 */
package com.zalrono.bean;

import java.util.List;

/**
 * 带数据列表的返回
 */
public class CommonListResponse<T> extends BaseResponse<T> {

	private List<T> data;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

}
