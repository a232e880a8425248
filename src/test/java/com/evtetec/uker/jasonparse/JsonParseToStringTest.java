/*
 * Checks two things in the jasonparse package, against a local HTTP server started fresh for each
 * test and stopped after it. JsonParseToString.getStingWebService posts a map as a URL-encoded
 * form and returns the reply body when the status is 200. For any other status it returns a small
 * JSON object naming the status. A further test checks that SaveSortContent keeps each name and
 * value as a one-entry map in its list.
 */
package com.evtetec.uker.jasonparse;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParseToStringTest {

	private HttpServer server;
	private String baseUrl;

	// /echo 以200返回收到的表单，其它路径返回404
	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free loopback port, so baseUrl can only be built after
		// start, from the port actually bound; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The request body is read in full before either branch answers, so the 404 path
				// drains the posted form too.
				byte[] body = exchange.getRequestBody().readAllBytes();
				if (exchange.getRequestURI().getPath().equals("/echo")) {
					// The content length is the exact echoed size; for an empty form it is 0,
					// which HttpServer treats as a chunked body of any length, and nothing written
					// gives an empty reply.
					exchange.sendResponseHeaders(200, body.length);
					OutputStream os = exchange.getResponseBody();
					os.write(body);
					os.close();
				} else {
					// A length of -1 means no response body, so the exchange is closed without
					// opening its stream.
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
				}
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void okReturnsTheBodyOfThePostedForm() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserFullname", "张三");
		// The value goes out percent-encoded in UTF-8, so the echoed body is the pair with its
		// value encoded, not the raw text.
		assertEquals("UserFullname=%E5%BC%A0%E4%B8%89",
				JsonParseToString.getStingWebService(baseUrl + "/echo", params));
		// 调用方的表单不被改动，可以再用；空表单发空的请求
		assertEquals("UserFullname=张三", JsonParseToString.getError(params));
		// An empty map posts an empty body, which the echo returns as "".
		assertEquals("", JsonParseToString.getStingWebService(baseUrl + "/echo", new HashMap<String, String>()));
	}

	// 按位置存一对名字和值，存进共享的列表
	@Test
	public void nameValuePairsAreKeptInTheList() {
		SaveSortContent content = new SaveSortContent();
		content.setNameValueStr(0, "a", "1");
		content.setNameValueStr(1, "b", "2");
		// The list's toString shows each pair as its own map, in the order of the positions given.
		assertEquals("[{a=1}, {b=2}]", content.getList().toString());
	}

	@Test
	public void otherStatusGivesMyerror() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "1");
		// The path is unknown to the server, so the 404 status comes back as the string "404"
		// under myerror instead of a body.
		assertEquals("{\"myerror\":\"404\"}", JsonParseToString.getStingWebService(baseUrl + "/missing", params));
	}
}
