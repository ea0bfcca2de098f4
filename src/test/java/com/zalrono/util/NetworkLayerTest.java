/*
 * Sends requests through PoolingClientConnectionManager to a backend started once for the class
 * and parses the answers with JsonParseUtil. A login gives a token that a stats request then
 * accepts. A wrong password gives a failure bean carrying the server's message. A stale token
 * makes parsing throw TokenInvalidateException and empties GlobalApplication.token.
 */
package com.zalrono.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.zalrono.AppHost;
import com.zalrono.bean.LogonResponseBean;
import com.zalrono.bean.ResponseBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The app's network layer against the replacement backend (stubs/server) on the configured server_url.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started before any test, since every test here sends requests.
		BackendServer.startOnce();
	}

	@Test
	public void setTokenLogsInWithStoredAccount() throws Throwable {
		AppHost.login("student", "123456");
		assertFalse(GlobalApplication.token.isEmpty());
		// the new token is accepted: stats parse without a token error
		String res = PoolingClientConnectionManager.doHttpGet(String.format(ServerURLConstantUtil.AMOUNT_OF_SUBJECT, 2,
				System.currentTimeMillis(), GlobalApplication.token));
		// A parse without a token error shows that the backend accepted the new token.
		assertNotNull(JsonParseUtil.parseAmount(res));
	}

	@Test
	public void badPasswordAnswersFailureWithMessage() throws Throwable {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", "student");
		map.put("password", "wrong");
		// A wrong password is not an exception: the response parses into a bean whose success is
		// false.
		LogonResponseBean<ResponseBean> bean = JsonParseUtil.logonResParse(PoolingClientConnectionManager.doHttpPost(ServerURLConstantUtil.LOGON, 3,
				map, null));
		assertFalse(bean.isSuccess());
		assertEquals("用户名或密码错误", bean.getMessage());
	}

	@Test
	public void badTokenClearsTokenAndThrows() throws Throwable {
		GlobalApplication.token = "stale";
		// The request itself succeeds; the token error surfaces only when the response is parsed.
		String res = PoolingClientConnectionManager.doHttpGet(String.format(ServerURLConstantUtil.AMOUNT_OF_SUBJECT, 2,
				System.currentTimeMillis(), GlobalApplication.token));
		try {
			JsonParseUtil.parseAmount(res);
			fail("token error expected");
		} catch (TokenInvalidateException e) {
			// The parser resets the token to the empty string before throwing.
			assertEquals("", GlobalApplication.token);
		}
	}
}
