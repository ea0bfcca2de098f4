package com.zalrono.bean;

/**
 * 用于服务器返回过来的Json字符串被反序列化的Json对象
 */
public class ResponseBean {

}
