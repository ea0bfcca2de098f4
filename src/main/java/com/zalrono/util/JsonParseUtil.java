/*
 * Turns server JSON strings into response beans with fastjson and checks whether the server
 * reported success. Most parse methods pass the parsed wrapper to verifyResponse. It throws for a
 * null wrapper or an unsuccessful reply, and for code 1 it first blanks GlobalApplication.token
 * and then throws TokenInvalidateException. getKnowledges, uploadResParse, isSuccess and parseTag
 * skip verifyResponse but repeat the same code 1 rule inline, while logonResParse and
 * parseServerTime do no check at all. Blanking the shared token is how callers learn they must log
 * in again, and getAppIntro does this itself by refreshing the token and retrying its request
 * once.
 */
package com.zalrono.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.EmptyResultDataAccessException;
import com.garlalia.core.http.error.IllegalParameterException;
import com.garlalia.core.http.error.ServerIOException;
import com.garlalia.core.http.error.ServerStatusException;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.http.error.UnknownException;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.ZalroNoConfig;
import com.zalrono.bean.AmountsOfRecommendNoteBean;
import com.zalrono.bean.AmountsOfRecommendNoteResponseBean;
import com.zalrono.bean.AppIntroductionBean;
import com.zalrono.bean.BaseResponse;
import com.zalrono.bean.CheckVersionBean;
import com.zalrono.bean.CommonListResponse;
import com.zalrono.bean.CommonResponse;
import com.zalrono.bean.KnowledgeGroupBean;
import com.zalrono.bean.LogonResponseBean;
import com.zalrono.bean.ReminderTimeBean;
import com.zalrono.bean.ResponseBean;
import com.zalrono.bean.UploadResultBean;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.context.GlobalApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateless helpers: every member is static, and the only static state written directly here is
 * GlobalApplication.token.
 */
public class JsonParseUtil {
	/** 获取检测升级信息 */
	public static CheckVersionBean parseCheckVersion(String response) throws ServerStatusException, EmptyResultDataAccessException, UnknownException,
			ServerIOException, TokenInvalidateException {
		CheckVersionBean checkVersionBean;
		// The anonymous TypeReference subclass keeps the generic argument, so fastjson fills data
		// as a CheckVersionBean rather than a plain JSONObject.
		CommonResponse<CheckVersionBean> checkVersionRes = JSON.parseObject(response, new TypeReference<CommonResponse<CheckVersionBean>>() {
		});
		// Called only for its exceptions; the return value is ignored and data is read from the
		// wrapper itself.
		verifyResponse(checkVersionRes);
		checkVersionBean = checkVersionRes.getData();
		return checkVersionBean;
	}

	/**
	 * 解析错题笔记明细数据
	 */
	public static WrongNoteBean parseGetWrongNoteDetailData(String jsonData) throws ServerStatusException, EmptyResultDataAccessException,
			UnknownException, ServerIOException, TokenInvalidateException {
		WrongNoteBean data = null;

		CommonResponse<WrongNoteBean> wrongNoteDetailRes = JSON.parseObject(jsonData, new TypeReference<CommonResponse<WrongNoteBean>>() {
		});
		verifyResponse(wrongNoteDetailRes);
		data = wrongNoteDetailRes.getData();

		return data;
	}
	/** 解析笔记数量统计数据 **/
	public static AmountsOfRecommendNoteBean parseAmount(String res) throws ServerStatusException, EmptyResultDataAccessException, UnknownException,
			ServerIOException, TokenInvalidateException {
		AmountsOfRecommendNoteBean bean;
		AmountsOfRecommendNoteResponseBean<AmountsOfRecommendNoteBean> response = JSON.parseObject(res,
				new TypeReference<AmountsOfRecommendNoteResponseBean<AmountsOfRecommendNoteBean>>() {
				});
		// Any failure, including code 1, leaves this method through an exception before getData is
		// read.
		verifyResponse(response);
		bean = response.getData();
		return bean;
	}

	/** 登录API *********************************/
	public static LogonResponseBean<ResponseBean> logonResParse(String logonResponse) throws JSONException, ServerStatusException, EmptyResultDataAccessException,
			UnknownException, ServerIOException {

		// There is no verifyResponse here, because a failed login is a normal reply: LogonTask
		// reads its success flag, visited flag, message and token, so nothing is thrown for it.
		LogonResponseBean<ResponseBean> resBean = JSON.parseObject(logonResponse, new TypeReference<LogonResponseBean<ResponseBean>>() {
		});
		return resBean;
	}

	/** 获取知识点的API *******************************************************/
	public static KnowledgeGroupBean getKnowledges(String jsonStr) throws TokenInvalidateException {
		// Parsed as the bean itself rather than a wrapper; a null bean skips every check and is
		// returned to the caller as is.
		KnowledgeGroupBean bean = JSON.parseObject(jsonStr, new TypeReference<KnowledgeGroupBean>() {
		});
		if (null != bean) {
			if (!bean.isSuccess()) {
				// Only code 1 throws; any other failure code returns the unsuccessful bean for the
				// caller to inspect.
				boolean tokenNeedToUpdate = (bean.getCode() == 1);
				if (tokenNeedToUpdate) {
					// Blanking the shared token before throwing lets the next token check, such as
					// the isBlank test in getDataIfNoToken, see that a new login is needed.
					GlobalApplication.token = "";
					throw new TokenInvalidateException();
				}
			}
		}
		return bean;
	}

	/** 处理上传接口的返回信息 **/
	public static UploadResultBean<ResponseBean> uploadResParse(String resultContent) throws JSONException, TokenInvalidateException {
		// Same token handling as getKnowledges: code 1 clears the token and throws, and other
		// failures come back as the bean.
		UploadResultBean<ResponseBean> bean = JSON.parseObject(resultContent, new TypeReference<UploadResultBean<ResponseBean>>() {
		});
		if (null != bean) {
			if (!bean.isSuccess()) {
				boolean tokenNeedToUpdate = (bean.getCode() == 1);
				if (tokenNeedToUpdate) {
					GlobalApplication.token = "";
					throw new TokenInvalidateException();
				}
			}
		}
		return bean;
	}

	/** API：解析错题笔记bean **/
	public static List<WrongNoteBean> parseWNB(String jsonData) throws JSONException, ServerStatusException, EmptyResultDataAccessException,
			UnknownException, ServerIOException, TokenInvalidateException {
		CommonListResponse<WrongNoteBean> response = JSON.parseObject(jsonData, new TypeReference<CommonListResponse<WrongNoteBean>>() {
		});
		// verifyResponse throws on null, on failure or on code 1, so getData is only reached for a
		// successful reply.
		verifyResponse(response);
		return response.getData();
	}
	
	
	/** 解析返回是否成功 */
	public static boolean isSuccess(String jsonStr) throws JSONException, TokenInvalidateException {
		JSONObject jsonObject = JSON.parseObject(jsonStr);
	    boolean success = jsonObject.getBoolean("success");
	    if(!success){
	    	// The code is read through getInt, so an unreadable code falls back to 0 and the
	    	// failure then just returns false.
	    	boolean tokenNeedToUpdate = (getInt(jsonObject, "code", 0) == 1);
			if (tokenNeedToUpdate) {
				//如果验证token失败，清空全局token
				GlobalApplication.token = "";
				throw new TokenInvalidateException();
			}
	    }
		return success;
	}


	/** 解析提醒时间的API **/
	public static ArrayList<ReminderTimeBean> parseGetReminderTimes(String jsonStr) throws JSONException, ServerStatusException, EmptyResultDataAccessException,
			UnknownException, ServerIOException, TokenInvalidateException {
		CommonListResponse<ReminderTimeBean> response = JSON.parseObject(jsonStr, new TypeReference<CommonListResponse<ReminderTimeBean>>() {
		});
		// The cast holds because verifyResponse returns the same CommonListResponse it was given
		// when a list reply succeeds.
		response = (CommonListResponse<ReminderTimeBean>) verifyResponse(response);
		// The cast requires fastjson to have built the data list as an ArrayList.
		return (ArrayList<ReminderTimeBean>) response.getData();
	}

	/** 解析服务器时间 **/
	public static String parseServerTime(String jsonStr) throws JSONException {
		String time = null;
		JSONObject object = JSON.parseObject(jsonStr);
		// Returns the raw time field as a string, or null when the key is absent; no success check
		// is made.
		time = object.getString("time");
		return time;
	}

	public static int getInt(JSONObject obj, String key, int defaultValue) {
		// defaultValue survives only when the read throws; the exception is printed and swallowed.
		int res = defaultValue;
		try {
			res = obj.getIntValue(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;

	}

	public static String getString(JSONObject obj, String key, String defaultValue) {
		// As with getInt, defaultValue is kept only if getString throws, and the exception is
		// printed, not rethrown.
		String res = defaultValue;
		try {
			res = obj.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;

	}
	
	public static HashMap<Integer, ArrayList<String>> parseTag(String response_str) throws TokenInvalidateException {
		JSONObject json = JSON.parseObject(response_str);
		boolean success = json.getBoolean("success");
		if (success) {
			// From here json is the data object, whose keys are subject codes written as strings,
			// for example "2" mapping to an array of tag strings.
			json = json.getJSONObject("data");
			HashMap<Integer, ArrayList<String>> map = new HashMap<Integer, ArrayList<String>>();
			Set<Map.Entry<String, Object>> entries = json.entrySet();
			Iterator<Map.Entry<String, Object>> it = entries.iterator();
			while (it.hasNext()) {
				// A non-numeric key makes Integer.parseInt throw NumberFormatException out of this
				// method.
				int key = Integer.parseInt(it.next().getKey());
				JSONArray array;
				// 按科目代码分别取出标签列表
				switch (key) {
				// Each case reads its array by a fixed key literal and stores it under the
				// matching ZalroNoConfig constant; keys that match no case fall to default and are
				// dropped.
				case ZalroNoConfig.CHINESE:
					array = json.getJSONArray("1");
					ArrayList<String> list_native = new ArrayList<String>();
					for (int i = 0; i < array.size(); i++) {
						// toString keeps each element's text whatever its JSON type.
						list_native.add(array.get(i).toString());
					}
					map.put(ZalroNoConfig.CHINESE, list_native);
					break;
				case ZalroNoConfig.MATH:
					array = json.getJSONArray("2");
					ArrayList<String> list_math = new ArrayList<String>();
					for (int i = 0; i < array.size(); i++) {
						list_math.add(array.get(i).toString());
					}
					map.put(ZalroNoConfig.MATH, list_math);
					break;
				case ZalroNoConfig.ENGLISH:
					array = json.getJSONArray("3");
					ArrayList<String> list_english = new ArrayList<String>();
					for (int i = 0; i < array.size(); i++) {
						list_english.add(array.get(i).toString());
					}
					map.put(ZalroNoConfig.ENGLISH, list_english);
					break;
				case ZalroNoConfig.PHYSICAL:
					array = json.getJSONArray("4");
					ArrayList<String> list_physical = new ArrayList<String>();
					for (int i = 0; i < array.size(); i++) {
						list_physical.add(array.get(i).toString());
					}
					map.put(ZalroNoConfig.PHYSICAL, list_physical);
					break;
				case ZalroNoConfig.CHEMICAL:

					array = json.getJSONArray("5");
					ArrayList<String> list_chemical = new ArrayList<String>();
					for (int i = 0; i < array.size(); i++) {
						list_chemical.add(array.get(i).toString());
					}
					map.put(ZalroNoConfig.CHEMICAL, list_chemical);
					break;
				case ZalroNoConfig.OTHER:
					array = json.getJSONArray("14");
					ArrayList<String> list_other = new ArrayList<String>();
					for (int i = 0; i < array.size(); i++) {
						list_other.add(array.get(i).toString());
					}
					map.put(ZalroNoConfig.OTHER, list_other);
					break;
				default:
					break;
				}
				
			}
			// An empty data object yields an empty map, not null.
			return map;
		} else {
			// json is still the top-level object on this branch, so code is read from the reply
			// itself.
			int code = JsonParseUtil.getInt(json, "code", 0);
			if (code == 1) {
				// 如果验证token失败，清空全局token
				GlobalApplication.token = "";
				throw new TokenInvalidateException();
			}
			// null marks a failed reply whose code is not 1.
			return null;
		}
	}

	/** 获取软件功能介绍信息 */
	public static AppIntroductionBean getAppIntro(String token) throws ServerIOException, ServerStatusException, EmptyResultDataAccessException,
			UnknownException, IllegalParameterException, TokenInvalidateException {
		AppIntroductionBean data = null;
		// The request is built from GlobalApplication.token, so after setToken the retry below
		// picks up the refreshed value.
		String request = String.format("/api/about/features?token=%s", GlobalApplication.token);
		String responseBody = PoolingClientConnectionManager.doHttpGet(request);
		CommonResponse<AppIntroductionBean> usageRes = JSON.parseObject(responseBody, new TypeReference<CommonResponse<AppIntroductionBean>>() {
		});

		try {
			verifyResponse(usageRes);
		} catch (TokenInvalidateException e) {
			// Refreshes the global token and retries once; if the second reply fails too, its
			// exception propagates to the caller.
			CheckTokenUtils.setToken();// reset token
			responseBody = PoolingClientConnectionManager.doHttpGet(String.format("/api/about/features?token=%s", GlobalApplication.token));
			usageRes = JSON.parseObject(responseBody, new TypeReference<CommonResponse<AppIntroductionBean>>() {
			});
			verifyResponse(usageRes);
		}

		data = usageRes.getData();

		return data;
	}
	
	
	
	//**************************************************************************************************//
	public static <T> Object verifyResponse(BaseResponse<T> models)throws ServerStatusException, EmptyResultDataAccessException, UnknownException, ServerIOException, TokenInvalidateException
	{
		// With an empty request string, exceptions raised through this overload carry no request
		// text.
		return verifyResponse("", models);
	}
	
	
	/**判断服务器返回的code
	 * */
	public static <T> Object verifyResponse(String request, BaseResponse<T> response)throws ServerStatusException, EmptyResultDataAccessException, UnknownException, ServerIOException, TokenInvalidateException
	{
		Object result = response;
		// A null wrapper is treated as an I/O failure and reported with the request text.
		if (response == null) {
			// 当服务器返回空时表示有问题
			throw new ServerIOException(request);
		}
		if (!response.isSuccess()) {
			// Code 1 is checked before the message, so a token failure always takes precedence
			// over any server message.
			if(response.getCode() == 1){
				//如果验证token失败，清空全局token
				GlobalApplication.token = "";
				throw new TokenInvalidateException();
			}
			//当服务器返回错误码时抛出错误码说明
			String message = response.getMessage();
			// With no usable message, the failure is reported as ServerIOException instead of
			// ServerStatusException.
			if (StringUtils.equalsNull(message)) {
				throw new ServerIOException(request);
			}
			throw new ServerStatusException(message + ":" + message);
		} else if (response instanceof CommonListResponse || response instanceof CommonResponse) {
			// 带数据的返回直接返回响应本身
		} else if (response instanceof BaseResponse) {
			// A successful reply that is not a data-carrying wrapper returns Boolean true rather
			// than the response, so callers must not cast this result to a response type.
			result = true;
		} else {
			//当未根据服务器返回的数据类型识别，抛出未知异常
			throw new UnknownException(request);
		}
		return result;
		
	}
	
	
}
