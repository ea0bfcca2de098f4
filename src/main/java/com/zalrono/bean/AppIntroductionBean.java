/*
 * Carries the feature value of the app-introduction response through a getter and a setter.
 */
package com.zalrono.bean;

/**
 * 软件功能介绍，feature 为介绍页面的地址
 */
public class AppIntroductionBean {

	private String feature;

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

}
