/*
 * Sends GET and form POST requests to the server address held in the app's resources and returns
 * each response body as a string. Both request methods build the URL with buildUrl, then send it
 * through execute on the single client from getClient, and any status other than 200 throws
 * ServerStatusException. ContextProvider must be initialised before the first request, because
 * buildUrl reads the address through it. Timeouts reach the caller as their own
 * InterruptedIOException in both methods.
 */
package com.garlalia.core.http;

import com.garlalia.core.http.error.IllegalParameterException;
import com.garlalia.core.http.error.ServerIOException;
import com.garlalia.core.http.error.ServerStatusException;
import com.garlalia.core.utils.ContextProvider;
import com.zalrono.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与服务器通信：一个线程安全的 HttpClient，地址取自资源 R.string.server_url，返回响应内容字符串。
 */
public class PoolingClientConnectionManager implements BasicHttpClient {

	/**
	 * Shared by all requests; stays null until the first getClient call.
	 */
	private static HttpClient client;

	/**
	 * Synchronized so that concurrent first requests create one client; the thread-safe connection
	 * manager then lets pool threads send requests at the same time, within the connection limits.
	 */
	private static synchronized HttpClient getClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			ConnManagerParams.setTimeout(params, TIMEOUT);
			ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(CONN_PER_ROUTE_MAX));
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
			HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
			HttpProtocolParams.setUserAgent(params, USERAGENT);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return client;
	}

	/** 服务器地址与相对路径以一个 / 相连，URL 中不允许出现的字符按 UTF-8 编码，其余原样保留 */
	private static String buildUrl(String path) {
		String base = ContextProvider.getApplicationContext().getString(R.string.server_url).trim();
		String url = base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// A '%' followed by two hex digits is an existing escape and is kept as it is, so a
			// path that is already encoded is not encoded twice.
			boolean escaped = c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2));
			// ASCII letters, digits and the listed marks pass through unchanged; a space, a lone
			// '%' or any non-ASCII character is percent-encoded.
			if (c < 128 && (Character.isLetterOrDigit(c) || "-_.!~*'();/?:@&=+$,#".indexOf(c) >= 0) || escaped) {
				sb.append(c);
			} else {
				// Each byte of the character in CHARSET becomes %XX in upper-case hex, so a
				// character that takes three bytes gives three escapes.
				for (byte b : String.valueOf(c).getBytes(Charset.forName(CHARSET))) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		// Character.digit also accepts non-ASCII digits, so the c < 128 test limits this to 0-9,
		// a-f and A-F.
		return Character.digit(c, 16) >= 0 && c < 128;
	}

	private static String execute(HttpUriRequest request) throws IOException, ServerStatusException {
		HttpResponse response = getClient().execute(request);
		// The body is read before the status check so the entity is always consumed and the pooled
		// connection can be reused; a response with no entity gives an empty string.
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), CHARSET);
		int status = response.getStatusLine().getStatusCode();
		// Any other code, including other 2xx codes, throws and drops the body.
		if (status != HttpStatus.SC_OK) {
			throw new ServerStatusException("http status code:" + status);
		}
		return body;
	}

	/**
	 * GET 请求。超时以 SocketTimeoutException / ConnectTimeoutException 原样抛出（调用者据此提示“请求超时”），
	 * 其他 IO 错误包装为 ServerIOException。
	 */
	public static String doHttpGet(String path) throws ServerIOException, ServerStatusException, IllegalParameterException {
		HttpGet get;
		try {
			get = new HttpGet(buildUrl(path));
		} catch (IllegalArgumentException e) {
			throw new IllegalParameterException(path, e);
		}
		try {
			return execute(get);
		} catch (InterruptedIOException e) {
			// SocketTimeoutException and ConnectTimeoutException are InterruptedIOExceptions. The
			// generic cast lets this checked exception leave the method undeclared, so it is not
			// wrapped.
			PoolingClientConnectionManager.<RuntimeException> rethrow(e);
			// Never reached, because rethrow always throws.
			return null;
		} catch (IOException e) {
			throw new ServerIOException(path, e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void rethrow(Throwable t) throws E {
		// The cast is unchecked and erased, so t is thrown unchanged whatever E is.
		throw (E) t;
	}

	/** POST 表单，不重试 */
	public static String doHttpPost(String path, HashMap<String, String> params, HashMap<String, File> files) throws IOException,
			ServerStatusException {
		return doHttpPost(path, 0, params, files);
	}

	/** POST 表单：有文件时为 multipart，否则为 urlencoded；IO 错误（超时除外）最多重试 retryCount 次 */
	public static String doHttpPost(String path, int retryCount, HashMap<String, String> params, HashMap<String, File> files) throws IOException,
			ServerStatusException {
		HttpPost post = new HttpPost(buildUrl(path));
		// Any non-null files map, even an empty one, selects multipart.
		if (files != null) {
			MultipartEntity entity = new MultipartEntity();
			Charset charset = Charset.forName(CHARSET);
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					entity.addPart(e.getKey(), new StringBody(e.getValue() == null ? "" : e.getValue(), charset));
				}
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				entity.addPart(e.getKey(), new FileBody(e.getValue()));
			}
			post.setEntity(entity);
		} else {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
		}
		// i starts at 0, so a retryCount of 2 allows up to 3 attempts, and 0 or a negative count
		// allows one. The same request and entity are sent each time.
		for (int i = 0;; i++) {
			try {
				return execute(post);
			} catch (InterruptedIOException e) {
				// Timeouts are not retried, and neither is ServerStatusException, which no clause
				// here catches.
				throw e;
			} catch (IOException e) {
				if (i >= retryCount) {
					throw e;
				}
			}
		}
	}

}
