package com.evtetec.uker.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A replacement of the app's server (WrapperInterFace.BASE_URL, index.php?action=service&ssact=...)
 * on this machine. It listens on 127.0.0.1 on a free port and computes every answer from the
 * request and the JSON files in stubs/server/data/, whose other files (pictures, the newer uker
 * database) it serves as they are. "{base}" in a data file stands for baseUrl().
 * Run the app with -Duker.base_url=<baseUrl()> to use it; main() starts one and prints that URL.
 */
public class UkerServer {
	private static final String PATH = "/cmstest/api/";
	private static final String NO_RECORDS = "{\"messge\":\"no records any more\"}";
	private static final File DATA = new File("stubs/server/data");

	private final HttpServer server;
	/** 收到的表单（setFreeApply、setFreeEstimate），按 ssact 存放 */
	public final Map<String, List<Map<String, String>>> stored = new ConcurrentHashMap<String, List<Map<String, String>>>();

	/** 为真时像停机的服务器：每个请求都回 503 */
	public volatile boolean down;

	private UkerServer() throws IOException {
		// Port 0 lets the system choose a free port; baseUrl() reads the port that was actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context matches every path under PATH, so handle() sees both index.php and the data
		// files.
		server.createContext(PATH, this::handle);
		server.start();
	}

	public static UkerServer start() throws IOException {
		return new UkerServer();
	}

	private static UkerServer shared;

	/**
	 * 测试和启动命令共用的一个，并把 uker.base_url 指向它：WrapperInterFace 在类加载时只读一次这个设置。
	 */
	public static synchronized UkerServer shared() throws IOException {
		if (shared == null) {
			shared = start();
			System.setProperty("uker.base_url", shared.baseUrl());
		}
		return shared;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start().baseUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (down) {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
			return;
		}
		// The name is the rest of the path after PATH, e.g. "/cmstest/api/a.png" gives "a.png".
		String name = exchange.getRequestURI().getPath().substring(PATH.length());
		byte[] body = null;
		if ("index.php".equals(name)) {
			// 参数有的在网址里，有的是 POST 表单字段
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
			// Form fields go in second, so a body field overrides a query parameter of the same
			// name.
			params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
			try {
				String answer = answer(params);
				body = answer == null ? null : answer.getBytes(UTF_8);
			} catch (Exception e) {
				throw new IOException(e);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else if (new File(DATA, name).isFile()) {
			body = Files.readAllBytes(new File(DATA, name).toPath());
			exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
					: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
		}
		// An unknown ssact or a missing file answers 404 with no body.
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	private String answer(Map<String, String> p) throws Exception {
		String ssact = p.get("ssact");
		switch (ssact) {
		case "getTopNews":
			// The news lists carry their total under "total", but the message list at
			// getPushMessagesByPublishDateRange carries it under "count".
			return page(dated("news.json", null, p), "total", p);
		case "getTopNewsBySchool":
			return page(dated("news.json", p.get("schoolID"), p), "total", p);
		case "getNewsCountByPublishDateRangeForSchools":
			return new JSONObject().put("count", String.valueOf(dated("news.json", p.get("schoolID"), p).size())).toString();
		case "getNewsByIndexID":
			for (JSONObject item : items("news.json")) {
				if (item.getString("topIndexID").equals(p.get("IndexID"))) {
					return new JSONObject().put("top", item).toString();
				}
			}
			return NO_RECORDS;
		case "getPictureBySchool":
			JSONArray pictures = new JSONArray();
			for (JSONObject item : items("photos.json")) {
				if (item.getString("SchoolID").equals(p.get("schoolID"))) {
					pictures.put(item);
				}
			}
			return pictures.toString();
		case "getPushMessagesByPublishDateRange":
			return page(dated("messages.json", null, p), "count", p);
		case "getDBVersion":
			return new JSONArray().put(new JSONObject(read("db.json"))).toString();
		case "getAndroidVersion":
			return new JSONArray().put(new JSONObject(read("app.json"))).toString();
		case "setFreeApply":
		case "setFreeEstimate":
			// The stored map and the echoed reply keep every form field except action and ssact.
			p.remove("action");
			p.remove("ssact");
			stored.computeIfAbsent(ssact, k -> new CopyOnWriteArrayList<Map<String, String>>()).add(p);
			JSONObject reply = new JSONObject(p);
			if ("setFreeEstimate".equals(ssact)) {
				// WrapperInterFace.setFreeEvaluate 读回复里的 currentNewsTitle、currentNewsImageURL：最新一条新闻的标题和图片
				List<JSONObject> news = dated("news.json", null, 0, Long.MAX_VALUE);
				String content = news.get(0).getString("topContent");
				// topContent must hold src="..."; the image URL is the text up to the next quote.
				int src = content.indexOf("src=\"") + 5;
				reply.put("currentNewsTitle", news.get(0).getString("topTitle"));
				reply.put("currentNewsImageURL", content.substring(src, content.indexOf('"', src)));
			}
			return new JSONArray().put(reply).toString();
		}
		return null;
	}

	/** 最新的 maxCount 条，总数放在 totalKey 下；一条都没有时回 "no records any more" */
	private static String page(List<JSONObject> items, String totalKey, Map<String, String> p) throws Exception {
		if (items.isEmpty()) {
			return NO_RECORDS;
		}
		JSONArray content = new JSONArray();
		// maxCount is required. For example, 5 matches with maxCount 3 give total "5" and the 3
		// newest.
		for (JSONObject item : items.subList(0, Math.min(items.size(), Integer.parseInt(p.get("maxCount"))))) {
			content.put(item);
		}
		return new JSONObject().put(totalKey, String.valueOf(items.size())).put("content", content).toString();
	}

	private List<JSONObject> dated(String file, String schoolIds, Map<String, String> p) throws Exception {
		return dated(file, schoolIds, Long.parseLong(p.get("fromPublishDate")), Long.parseLong(p.get("toPublishDate")));
	}

	/** 发布时间在 [from, to] 内的条目，新的在前；schoolIds（逗号分隔）不为 null 时只取属于其中某所学校的 */
	private List<JSONObject> dated(String file, String schoolIds, long from, long to) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject item : items(file)) {
			long date = item.getLong("topPublishDate");
			// SchoolID may list several ids, comma separated, and empty ids never match. For
			// example, an item with "3,7" matches a request for "7,9". Both date bounds are
			// inclusive.
			if (date >= from && date <= to && (schoolIds == null || Arrays.stream(item.getString("SchoolID").split(","))
					.anyMatch(id -> !id.isEmpty() && Arrays.asList(schoolIds.split(",")).contains(id)))) {
				list.add(item);
			}
		}
		// Newest first. The sort is stable, so items with equal dates keep their file order.
		list.sort((a, b) -> Long.compare(b.optLong("topPublishDate"), a.optLong("topPublishDate")));
		return list;
	}

	private List<JSONObject> items(String file) throws Exception {
		JSONArray array = new JSONArray(read(file));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private String read(String file) throws IOException {
		// {base} is replaced on every read, so the data files work whatever port was chosen.
		return new String(Files.readAllBytes(new File(DATA, file).toPath()), UTF_8).replace("{base}", baseUrl());
	}

	private static Map<String, String> params(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				// Every pair must contain '='. Key and value are decoded separately, and a later
				// duplicate key replaces an earlier one.
				map.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return map;
	}
}
