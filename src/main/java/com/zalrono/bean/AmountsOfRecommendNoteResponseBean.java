package com.zalrono.bean;

/**
 * 学科错题数量统计的返回
 */
public class AmountsOfRecommendNoteResponseBean<T> extends CommonResponse<T> {

}
