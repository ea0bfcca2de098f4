/*
 * Adds the login's visited flag and token to the shared response fields. The type parameter is not
 * used here.
 */
package com.zalrono.bean;

/**
 * 登录的返回：visited 为 false 表示首次登录
 */
public class LogonResponseBean<T> extends BaseResponse<T> {

	private boolean visited;

	private String token;

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
