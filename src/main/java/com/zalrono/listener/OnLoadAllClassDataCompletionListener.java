/*
 * Parameterless callback signalling that all course data has finished loading.
 */
package com.zalrono.listener;

/**
 * 课程数据请求到之后调用的接口
 */
public interface OnLoadAllClassDataCompletionListener {
	public void onLoadAllClassDataCompletion();
}
