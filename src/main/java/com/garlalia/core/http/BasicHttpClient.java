/*
 * Shared HTTP settings: timeouts in milliseconds (5 s connect, 10 s socket), 30 connections in
 * total and 30 per host, an 8 KB socket buffer and three retries.
 */
package com.garlalia.core.http;

public interface BasicHttpClient {
	public static final int TIMEOUT = 5000;

	public static final String USERAGENT = "Android client";

	public static final String CHARSET = "UTF-8";

	// 连接超时时间
	public static final int CONNECTION_TIMEOUT = 5 * 1000;

	// 响应超时时间
	public static final int SOCKET_TIMEOUT = 10 * 1000;

	// 最大连接数
	public static final int MAX_CONNECTIONS = 30;

	// 每个主机的最大并行链接数
	public static final int CONN_PER_ROUTE_MAX = 30;

	public static final int SOCKET_BUFFER_SIZE = 8 * 1024;

	// 重试次数
	public static final int RETRY_COUNT = 3;

}
