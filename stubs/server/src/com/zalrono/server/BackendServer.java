/*
 * Stands in for the app's backend, which can't be had: a small working replacement of the HTTP API the
 * app calls through com.garlalia.core.http.PoolingClientConnectionManager (paths in ServerURLConstantUtil).
 * JDK com.sun.net.httpserver + fastjson; state lives in memory while it runs; data files in stubs/server/data.
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=com.zalrono.server.BackendServer -Dexec.classpathScope=test
 */
package com.zalrono.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

	static final File DATA = new File("stubs/server/data");
	static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
	static final int[] SUBJECTS = { 1, 2, 3, 4, 5, 14 };
	static final String[] KINDS = { "question", "myAnswer", "rightAnswer" };
	private static HttpServer shared;

	private final Properties accounts = load("accounts.properties");
	private final Properties version = load("version.properties");
	private final Map<Integer, Map<String, List<String>>> knowledge = new HashMap<Integer, Map<String, List<String>>>();
	private final Set<String> visited = new HashSet<String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> systemInfo = new HashMap<String, String>();
	private final List<JSONObject> notes = new ArrayList<JSONObject>();
	private final Map<String, Map<Integer, String>> reminders = new HashMap<String, Map<Integer, String>>();
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>(), logs = new ArrayList<Map<String, Object>>();
	private final File media;
	private long lastId;

	private BackendServer() throws IOException {
		media = Files.createTempDirectory("backend-media").toFile();
		for (Map.Entry<Object, Object> e : load("knowledge.properties").entrySet()) {
			String[] key = e.getKey().toString().split("\\.", 2);
			Map<String, List<String>> m = knowledge.get(Integer.valueOf(key[0]));
			if (m == null) {
				knowledge.put(Integer.valueOf(key[0]), m = new LinkedHashMap<String, List<String>>());
			}
			m.put(key[1], split(e.getValue().toString(), ","));
		}
	}

	/** Starts a server on 127.0.0.1:port; stop it with stop(0). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new BackendServer());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** Starts the server on the configured port once per JVM (a replacement already listening there is used as is). */
	public static synchronized void startOnce() throws IOException {
		if (shared == null && System.getProperty("backend.started") == null) {
			try {
				shared = start(configuredPort());
			} catch (BindException e) {
				System.err.println("port " + configuredPort() + " in use, using the server already there");
			}
			System.setProperty("backend.started", "true");
		}
	}

	/** The port of the app's server_url setting (src/main/res/values/server.xml). */
	public static int configuredPort() throws IOException {
		String xml = new String(Files.readAllBytes(new File("src/main/res/values/server.xml").toPath()), UTF8);
		Matcher m = Pattern.compile("server_url[^>]*>\\s*http://[^:/<]+:(\\d+)").matcher(xml);
		if (!m.find()) {
			throw new IOException("no port in server_url");
		}
		return Integer.parseInt(m.group(1));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
		start(port);
		System.out.println("Backend replacement listening on http://127.0.0.1:" + port + "/ (data: " + DATA.getAbsolutePath() + ")");
	}

	private static Properties load(String name) {
		Properties p = new Properties();
		try {
			Reader r = new InputStreamReader(Files.newInputStream(new File(DATA, name).toPath()), UTF8);
			p.load(r);
			r.close();
		} catch (IOException e) {
			throw new IllegalStateException("missing data file " + name, e);
		}
		return p;
	}

	/** One request: its fields (query and form, either encoding) and uploaded files. */
	static class Req {
		String path, host;
		Map<String, String> p = new HashMap<String, String>();
		Map<String, String> fileNames = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			String raw = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]+", "");
			int q = raw.indexOf('?');
			r.path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/").replaceFirst("^/", "");
			r.host = ex.getRequestHeaders().getFirst("Host");
			r.host = r.host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : r.host;
			if (q >= 0) {
				parseForm(r, raw.substring(q + 1), false);
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(r, body, type);
			} else if (body.length > 0) {
				parseForm(r, new String(body, LATIN1), true);
			}
			if (r.path.startsWith("media/") || r.path.startsWith("apk/") || r.path.equals("static/features.html")) {
				sendFile(ex, r.path);
				return;
			}
			Object answer;
			synchronized (this) {
				answer = dispatch(r);
			}
			if (answer == null) {
				send(ex, 404, "text/plain", "not found".getBytes(UTF8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(answer).getBytes(UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		}
	}

	private Object dispatch(Req r) {
		String path = r.path;
		if (path.equals("api/login")) {
			return login(r);
		} else if (path.equals("api/versions/latest")) {
			JSONObject v = new JSONObject(true);
			v.put("version", Integer.parseInt(version("version", "")));
			String apk = version("apk", "");
			v.put("url", apk.length() == 0 ? "" : "http://" + r.host + "/apk/" + apk);
			v.put("forcedUpdate", Boolean.parseBoolean(version("forcedUpdate", "false")));
			return ok(v);
		} else if (path.equals("api/mobile/logs/submit")) {
			logs.add(record(r));
			return ok(null);
		}
		String user = tokens.get(r.get("token"));
		if (!path.startsWith("api/")) {
			return null;
		} else if (user == null) {
			return fail(1, "登录已失效，请重新登录");
		} else if (path.equals("api/wrongQuestion/subject/stats")) {
			int subject = toInt(r.get("subjectCode"), 0);
			int all = 0, today = 0;
			for (JSONObject n : notes(user)) {
				if (subject <= 0 || n.getIntValue("subjectCode") == subject) {
					all++;
					if (n.getIntValue("isQuiet") == 0 && date(n.getString("recallTime")).equals(today())) {
						today++;
					}
				}
			}
			JSONObject d = new JSONObject(true);
			d.put("today", today);
			d.put("all", all);
			return ok(d);
		} else if (path.equals("api/service/latestTime")) {
			return ok(Collections.singletonMap("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		} else if (path.equals("api/wrongQuestion/reminder/list")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<Integer, String> m = reminders.get(user);
			if (m != null) {
				for (Map.Entry<Integer, String> e : m.entrySet()) {
					Map<String, Object> o = new LinkedHashMap<String, Object>();
					o.put("subjectCode", e.getKey());
					o.put("reviewTime", e.getValue());
					list.add(o);
				}
			}
			return ok(list);
		} else if (path.equals("api/wrongQuestion/reminder/edit")) {
			Map<Integer, String> m = new LinkedHashMap<Integer, String>();
			for (int i = 0; i < SUBJECTS.length; i++) {
				m.put(SUBJECTS[i], r.get("subjectCode_" + (i + 1)).trim());
			}
			reminders.put(user, m);
			return ok(null);
		} else if (path.equals("api/knowledge/list")) {
			Map<String, List<String>> m = knowledge.get(toInt(r.get("subjectCode"), 0));
			if (m == null) {
				m = new LinkedHashMap<String, List<String>>();
				for (Map<String, List<String>> s : knowledge.values()) {
					m.putAll(s);
				}
			}
			return ok(m);
		} else if (path.equals("api/wrongQuestion/user/tags")) {
			Map<String, Set<String>> m = new LinkedHashMap<String, Set<String>>();
			for (int s : SUBJECTS) {
				m.put(String.valueOf(s), new LinkedHashSet<String>());
			}
			for (JSONObject n : notes(user)) {
				Set<String> set = m.get(n.getString("subjectCode"));
				if (set != null) {
					set.addAll(strings(n, "tags"));
				}
			}
			return ok(m);
		} else if (path.equals("api/wrongQuestion/add")) {
			return add(r, user);
		} else if (path.equals("api/wrongQuestion/list")) {
			return list(r, user);
		} else if (path.equals("api/feedback/add")) {
			Map<String, Object> f = record(r);
			f.put("user", user);
			f.put("recommend", unescapeJava(r.get("recommend")));
			feedback.add(f);
			return ok(null);
		} else if (path.equals("api/about/features")) {
			return ok(Collections.singletonMap("feature", "http://" + r.host + "/static/features.html"));
		}
		if (!path.matches("api/wrongQuestion/(detail|read|quiet|del|edit)")) {
			return null;
		}
		JSONObject n = null; // the note named by id
		for (JSONObject o : notes) {
			if (o.getString("id").equals(r.get("id"))) {
				n = o;
			}
		}
		if (n != null && !user.equals(n.getString("user")) || n == null && !path.equals("api/wrongQuestion/del")) {
			return fail(3, "错题不存在");
		} else if (path.equals("api/wrongQuestion/detail")) {
			return ok(render(n, r.host));
		} else if (path.equals("api/wrongQuestion/read")) {
			n.put("isRead", 1);
			n.put("readTime", new Date());
		} else if (path.equals("api/wrongQuestion/quiet")) {
			n.put("isQuiet", 1);
		} else if (path.equals("api/wrongQuestion/del")) {
			if (n != null) {
				notes.remove(n);
				for (String f : files(n)) {
					new File(media, f.substring(f.lastIndexOf('/') + 1)).delete();
				}
			}
		} else {
			edit(r, n);
		}
		return ok(null);
	}

	/** A key of version.properties; the system property backend.<key> (e.g. backend.version) overrides it while set. */
	private String version(String key, String dflt) {
		return System.getProperty("backend." + key, version.getProperty(key, dflt)).trim();
	}

	private Object login(Req r) {
		String name = r.get("username"), pwd = r.get("password"), known = accounts.getProperty(name);
		String decoded = pwd;
		try {
			decoded = URLDecoder.decode(pwd, "UTF-8");
		} catch (Exception e) {
			// not URL-encoded: compare as received
		}
		if (name.length() == 0 || known == null || !(known.equals(pwd) || known.equals(decoded))) {
			return fail(4, "用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, name);
		if (r.p.containsKey("systemInfo")) {
			systemInfo.put(name, unescapeJava(r.get("systemInfo")));
		}
		JSONObject o = fail(0, "");
		o.put("success", true);
		o.put("visited", !visited.add(name));
		o.put("token", token);
		return o;
	}

	private Object add(Req r, String user) {
		String insertTime = norm(r.get("insertTime")), recallTime = norm(r.get("recallTime"));
		int subject = toInt(r.get("subjectCode"), 14);
		for (JSONObject o : notes(user)) {
			if (o.getString("insertTime").equals(insertTime) && o.getIntValue("subjectCode") == subject
					&& o.getString("recallTime").equals(recallTime) && strings(o, "question").size() == count(r, "question_")) {
				return ok(null); // a resend of a note already stored
			}
		}
		JSONObject n = new JSONObject(true);
		n.put("id", String.valueOf(++lastId));
		n.put("user", user);
		n.put("insertTime", insertTime.length() == 0 ? norm(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) : insertTime);
		n.put("recallTime", recallTime);
		n.put("subjectCode", subject);
		n.put("isQuiet", 0);
		n.put("isRead", 0);
		n.put("experienceText", unescapeJava(r.get("experienceText")));
		n.put("audio", "");
		n.put("knowledges", split(unescapeJava(r.get("knowledges")), "@"));
		n.put("tags", split(unescapeJava(r.get("tags")), "@"));
		for (String k : KINDS) {
			n.put(k, new ArrayList<String>());
		}
		n.put("source", "");
		storeFiles(r, n);
		notes.add(n);
		return ok(null);
	}

	private int count(Req r, String prefix) {
		int c = 0;
		for (String k : r.files.keySet()) {
			c += k.startsWith(prefix) ? 1 : 0;
		}
		return c;
	}

	/** File parts kind_N replace index N of that kind (or append); audio replaces the audio. */
	private void storeFiles(Req r, JSONObject n) {
		List<String> names = new ArrayList<String>(r.files.keySet());
		Collections.sort(names);
		for (String k : names) {
			String fileName = r.fileNames.get(k);
			String ext = fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : k.equals("audio") ? ".amr" : ".jpg";
			String stored = UUID.randomUUID().toString().replace("-", "") + ext.toLowerCase();
			try {
				Files.write(new File(media, stored).toPath(), r.files.get(k));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			String url = "/media/" + stored;
			int us = k.lastIndexOf('_');
			if (k.equals("audio")) {
				n.put("audio", url);
			} else if (us > 0 && Arrays.asList(KINDS).contains(k.substring(0, us))) {
				List<String> list = strings(n, k.substring(0, us));
				int i = toInt(k.substring(us + 1), list.size());
				if (i < list.size()) {
					list.set(i, url);
				} else {
					list.add(url);
				}
			}
		}
	}

	/** param is {"update":{..},"delete":[i..]} for myAnswer, or {"question":{..},"myAnswer":{..},"rightAnswer":{..}}. */
	private void edit(Req r, JSONObject n) {
		JSONObject param = JSON.parseObject(r.get("param").length() == 0 ? "{}" : r.get("param"));
		for (String kind : KINDS) {
			JSONObject content = param.containsKey("update") || param.containsKey("delete") ? (kind.equals("myAnswer") ? param : null)
					: param.getJSONObject(kind);
			if (content == null) {
				continue;
			}
			JSONObject u = content.getJSONObject("update");
			if (u != null) {
				if (u.getString("experienceText") != null) {
					n.put("experienceText", unescapeJava(u.getString("experienceText")));
				}
				for (String k : new String[] { "knowledges", "tags" }) {
					if (u.getString(k) != null) {
						n.put(k, split(unescapeJava(u.getString(k)), "@"));
					}
				}
				if (norm(u.getString("recallTime")).length() > 0) {
					n.put("recallTime", norm(u.getString("recallTime")));
					n.put("isRead", 0);
				}
			}
			JSONArray del = content.getJSONArray("delete");
			if (del != null) {
				List<Integer> idx = new ArrayList<Integer>();
				for (int i = 0; i < del.size(); i++) {
					idx.add(del.getIntValue(i));
				}
				Collections.sort(idx, Collections.reverseOrder());
				List<String> list = strings(n, kind);
				for (int i : idx) {
					if (i >= 0 && i < list.size()) {
						list.remove(i);
					}
				}
			}
		}
		storeFiles(r, n);
	}

	private Object list(Req r, String user) {
		Set<Integer> subjects = new HashSet<Integer>();
		for (String s : r.get("subjectCode").split("@")) {
			if (toInt(s, 0) > 0) {
				subjects.add(toInt(s, 0));
			}
		}
		int dateType = toInt(r.get("dateType"), -1);
		List<String> knowledges = split(unescapeJava(r.get("knowledges")), "@"), tags = split(unescapeJava(r.get("tags")), "@");
		String after = norm(r.get("afterInsertTime")), today = today();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject n : notes(user)) {
			String recall = date(n.getString("recallTime")), insert = date(n.getString("insertTime"));
			int cmp = recall.compareTo(today);
			boolean dateOk = dateType < 1 || dateType > 3
					|| n.getIntValue("isQuiet") == 0 && (dateType == 1 ? cmp < 0 : dateType == 2 ? cmp == 0 : cmp > 0);
			if ((subjects.isEmpty() || subjects.contains(n.getIntValue("subjectCode"))) && dateOk
					&& within(insert, r.get("insertTimeStart"), r.get("insertTimeEnd")) && within(recall, r.get("recallTimeStart"), r.get("recallTimeEnd"))
					&& (knowledges.isEmpty() || !Collections.disjoint(knowledges, strings(n, "knowledges")))
					&& (tags.isEmpty() || !Collections.disjoint(tags, strings(n, "tags")))
					&& (after.length() == 0 || n.getString("insertTime").compareTo(after) > 0)) {
				found.add(n);
			}
		}
		final List<String[]> order = new ArrayList<String[]>();
		for (String k : new String[] { "insertTime", "recallTime" }) {
			if (r.get(k).trim().length() > 0) {
				order.add(new String[] { k, r.get(k).trim() });
			}
		}
		if (order.isEmpty()) {
			order.add(new String[] { "insertTime", "desc" });
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				for (String[] o : order) {
					int c = a.getString(o[0]).compareTo(b.getString(o[0]));
					if (c != 0) {
						return o[1].equalsIgnoreCase("asc") ? c : -c;
					}
				}
				return Long.valueOf(a.getString("id")).compareTo(Long.valueOf(b.getString("id")));
			}
		});
		int page = toInt(r.get("page"), -1), size = toInt(r.get("pageSize"), -1);
		if (page >= 0 && size > 0) {
			found = found.subList(Math.min(found.size(), page * size), Math.min(found.size(), page * size + size));
		}
		List<JSONObject> data = new ArrayList<JSONObject>();
		for (JSONObject n : found) {
			data.add(render(n, r.host));
		}
		return ok(data);
	}

	private static boolean within(String date, String start, String end) {
		start = date(norm(start));
		end = date(norm(end));
		return (start.length() == 0 || date.compareTo(start) >= 0) && (end.length() == 0 || date.compareTo(end) <= 0);
	}

	/** A note as the app reads it: absolute media URLs, no server-side fields. */
	private JSONObject render(JSONObject n, String host) {
		JSONObject o = new JSONObject(true);
		o.putAll(n);
		o.remove("user");
		o.remove("readTime");
		for (String k : KINDS) {
			List<String> urls = new ArrayList<String>();
			for (String f : strings(n, k)) {
				urls.add("http://" + host + f);
			}
			o.put(k, urls);
		}
		o.put("audio", n.getString("audio").length() == 0 ? "" : "http://" + host + n.getString("audio"));
		return o;
	}

	private List<JSONObject> notes(String user) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject n : notes) {
			if (user.equals(n.getString("user"))) {
				list.add(n);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static List<String> strings(JSONObject n, String key) {
		return (List<String>) n.get(key);
	}

	private static List<String> files(JSONObject n) {
		List<String> all = new ArrayList<String>();
		for (String k : KINDS) {
			all.addAll(strings(n, k));
		}
		if (n.getString("audio").length() > 0) {
			all.add(n.getString("audio"));
		}
		return all;
	}

	private static Map<String, Object> record(Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(r.p);
		m.put("time", new Date());
		m.put("files", r.files);
		return m;
	}

	private static JSONObject ok(Object data) {
		JSONObject o = fail(0, "");
		o.put("success", true);
		o.put("data", data);
		return o;
	}

	private static JSONObject fail(int code, String message) {
		JSONObject o = new JSONObject(true);
		o.put("success", false);
		o.put("code", code);
		o.put("message", message);
		return o;
	}

	// ---- text helpers ----

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String date(String time) {
		return time.length() >= 10 ? time.substring(0, 10) : time;
	}

	/** "2014-3-5" or "2014-3-5 8:0:0" to "2014-03-05 08:00:00"; "" when not a date. */
	static String norm(String t) {
		String[] f = t == null ? new String[0] : t.trim().replaceFirst("^\\D+", "").split("\\D+");
		if (f.length < 3) {
			return "";
		}
		int[] v = new int[6];
		for (int i = 0; i < 6 && i < f.length; i++) {
			v[i] = toInt(f[i], 0);
		}
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static List<String> split(String s, String sep) {
		List<String> list = new ArrayList<String>();
		for (String x : s.split(Pattern.quote(sep))) {
			if (x.trim().length() > 0 && !list.contains(x.trim())) {
				list.add(x.trim());
			}
		}
		return list;
	}

	/** Undoes Java escaping (\\uXXXX, \\n, \\", \\\\ ...) as the app's StringEscapeUtils.escapeJava writes it. */
	static String unescapeJava(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 == s.length()) {
				b.append(c);
				continue;
			}
			char e = s.charAt(++i);
			if (e == 'u' && i + 4 < s.length() && s.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
				b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				int k = "btnfr".indexOf(e);
				b.append(k >= 0 ? "\b\t\n\f\r".charAt(k) : e);
			}
		}
		return b.toString();
	}

	/** a=1&b=x: split on & and the first =, %XX decoded as UTF-8; '+' is a space only in form bodies. */
	static void parseForm(Req r, String s, boolean plusIsSpace) {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				r.p.put(percentDecode(eq < 0 ? pair : pair.substring(0, eq), plusIsSpace), eq < 0 ? "" : percentDecode(pair.substring(eq + 1), plusIsSpace));
			}
		}
	}

	static String percentDecode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] in = s.getBytes(LATIN1);
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length && toInt16(in[i + 1]) >= 0 && toInt16(in[i + 2]) >= 0) {
				out.write(toInt16(in[i + 1]) * 16 + toInt16(in[i + 2]));
				i += 2;
			} else {
				out.write(plusIsSpace && in[i] == '+' ? ' ' : in[i]);
			}
		}
		return new String(out.toByteArray(), UTF8);
	}

	private static int toInt16(byte b) {
		return Character.digit((char) b, 16);
	}

	static void parseMultipart(Req r, byte[] body, String type) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!bm.find()) {
			return;
		}
		for (String part : new String(body, LATIN1).split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h), content = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			if (file.find()) {
				r.fileNames.put(name.group(1), file.group(1));
				r.files.put(name.group(1), content.getBytes(LATIN1));
			} else {
				r.p.put(name.group(1), new String(content.getBytes(LATIN1), UTF8));
			}
		}
	}

	// ---- I/O ----

	private void sendFile(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		File f = path.startsWith("media/") ? new File(media, name) : new File(DATA, name);
		if (name.length() == 0 || name.startsWith(".") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF8));
			return;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String[][] types = { { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "png", "image/png" }, { "amr", "audio/amr" },
				{ "html", "text/html; charset=UTF-8" }, { "apk", "application/vnd.android.package-archive" } };
		String type = "application/octet-stream";
		for (String[] t : types) {
			type = t[0].equals(ext) ? t[1] : type;
		}
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
