package com.zalrono.bean;

/**
 * 上传等接口的返回。没有 data 字段，因为错题列表的返回（data 为数组）也用它解析。
 */
public class UploadResultBean<T> extends BaseResponse<T> {

}
