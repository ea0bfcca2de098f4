/*
 * Holds server endpoint paths as constants, most of them relative. Templates with %s are filled by
 * String.format in placeholder order, and the token is always last. For example, DETAIL_OF_NOTE
 * with id 10 and token t becomes "api/wrongQuestion/detail?id=10&token=t". Entries without
 * placeholders are used without formatting; UPDATE_REMINDER_TIME, for one, gets its values in a
 * POST body. Some paths begin with "/" and the rest do not, so whatever joins them to a host
 * receives both forms.
 */
package com.zalrono.util;

/**
 * @ClassName: ServerURLConstantUtil
 * @Description: 服务器接口地址
 */
public class ServerURLConstantUtil {

	/**
	 * Unlike the other entries, this is a full URL with scheme and host.
	 */
	public static final String YIDONG_DAYI_DOWNLOAD_URL = "http://www.download.example/software/easyqa_android_2.apk_l.apk";

	/**
	 * 登陆
	 */
	public static final String LOGON = "api/login";

	/**
	 * 上传新的错题笔记
	 */
	public static final String UPLOAD_NEW_NOTE = "api/wrongQuestion/add";

	/**
	 * 修改错题笔记
	 */
	public static final String UPDATE_NOTE = "api/wrongQuestion/edit";

	/**
	 * 修改错题状态 api/wrongQuestion/quiet?id=10&token=
	 */
	public static final String UPDATE_STATE = "api/wrongQuestion/quiet?id=%s&token=%s";

	/**
	 * 错题列表 api/wrongQuestion/list
	 */
	public static final String LIST_OF_NOTE = "api/wrongQuestion/list";

	/**
	 * 错题笔记详情 api/wrongQuestion/detail?id=10&token=d
	 */
	public static final String DETAIL_OF_NOTE = "api/wrongQuestion/detail?id=%s&token=%s";

	/**
	 * 删除错题笔记 api/wrongQuestion/del?id=20&token=
	 */
	public static final String DELETE_OF_NOTE = "api/wrongQuestion/del?id=%s&token=%s";

	/**
	 * 获取知识点接口 api/knowledge/list?school=senior&grade=1&subjectCode
	 */
	public static final String LIST_OF_KNOWLEDGES = "api/knowledge/list?school=senior&grade=1&subjectCode=%s&token=%s";

	/**
	 * 设置错题笔记已读
	 */
	public static final String HAS_RECALLED = "api/wrongQuestion/read?id=%s&token=%s";

	/**
	 * 获取当前标签(过滤重复的后) api/wrongQuestion/user/tags?token=xxx
	 */
	public static final String TAGS = "api/wrongQuestion/user/tags?token=%s";

	/**
	 * 提醒时间设置--查询 /api/wrongQuestion/reminder/list?token=xx
	 */
	public static final String ACHIEVE_REMINDER_TIME = "/api/wrongQuestion/reminder/list?token=%s";

	/**
	 * 提醒时间设置--修改 /api/wrongQuestion/reminder/edit
	 */
	public static final String UPDATE_REMINDER_TIME = "/api/wrongQuestion/reminder/edit";

	/**
	 * 获取提醒统计(get)
	 */
	public static final String AMOUNT_OF_SUBJECT = "api/wrongQuestion/subject/stats?subjectCode=%s&timestamp=%s&token=%s";

	/**
	 * 获取服务器时间 api/service/latestTime?token=xxx
	 */
	public static final String SERVER_TIME = "api/service/latestTime?token=%s";

	public static final String FEEDBACK_SEND = "api/feedback/add";

	/**
	 * 对外简介 /api/about/features?token=
	 */
	public static final String APP_INTRODUCTION = "/api/about/features?token=%s";

	/**
	 * 检查当前版本号
	 */
	public static final String CHECK_VERSION_CODE = "api/versions/latest";

	/**
	 * 上传crash异常日志
	 */
	public static final String UPLOAD_CRASH_LOG = "api/mobile/logs/submit";

}
