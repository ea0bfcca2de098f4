/*
 * Holds the version-check result: an integer version, a download url and a forcedUpdate flag. Each
 * has a plain getter and setter and no logic of its own.
 */
package com.zalrono.bean;

/**
 * 服务器上的最新版本：versionCode、APK 下载地址、是否强制升级
 */
public class CheckVersionBean {

	private int version;

	private String url;

	private boolean forcedUpdate;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isForcedUpdate() {
		return forcedUpdate;
	}

	public void setForcedUpdate(boolean forcedUpdate) {
		this.forcedUpdate = forcedUpdate;
	}

}
