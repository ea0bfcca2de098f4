package com.zalrono.net;

import com.garlalia.core.http.BasicHttpClient;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 设置 HttpClient 的连接超时和响应超时
 */
public class SetTimeOut {

	/**
	 * Sets the core library's connection and socket timeouts on the client's own parameters. The
	 * change is made in place and applies to requests sent afterwards.
	 */
	public static void setTimeOut(HttpClient client) {
		HttpConnectionParams.setConnectionTimeout(client.getParams(), BasicHttpClient.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), BasicHttpClient.SOCKET_TIMEOUT);
	}

}
