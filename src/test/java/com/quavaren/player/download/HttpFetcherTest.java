/*
 * Checks that HttpFetcher.fetch returns the response body on 200 and the status code as text
 * otherwise. A local HttpServer answers each path with the status code it names. Once the server
 * is stopped, a failed connection yields "599".
 */
package com.quavaren.player.download;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {

	@Test
	public void returnsBodyOrStatusAsText() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The path after "/" is the status to send, so "/404" answers 404.
			int code = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
			byte[] body = "body".getBytes();
			// A length of -1 sends no body, which a 204 needs.
			exchange.sendResponseHeaders(code, code == 204 ? -1 : body.length);
			if (code != 204) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			assertEquals("body", HttpFetcher.fetch(base + "200"));
			assertEquals("404", HttpFetcher.fetch(base + "404"));
			assertEquals("204", HttpFetcher.fetch(base + "204"));
		} finally {
			server.stop(0);
		}
		// The server is stopped, so the connection fails and fetch reports "599".
		assertEquals("599", HttpFetcher.fetch(base + "200"));
	}
}
