/**
 * Stand-in for the publisher's server, for runs and tests. It listens on 127.0.0.1 only and answers
 * from a publication folder (stubs/publisher is the sample) and from the request:
 * - GET /PATH sends the file FOLDER/PATH. The query never picks the file; since the app appends its
 *   "&vn=..&vpn=.." even to addresses without "?", the path also ends at the first "&". In .xml,
 *   .html, .txt, .css and .js files every "@BASE@" becomes getBaseUrl(): edition paths, links and the
 *   offline index need absolute addresses.
 * - POST /stats (getStatsUrl(), for StatsConstants.statsUrl) takes a StatisticsReporter batch
 *   "st=BATCH". BATCH is kept form-decoded, otherwise as sent (statistics()); the answer is
 *   "&ok=true&", or "&ok=false&" for a body without a non-empty st.
 * Publication list, publications.xml (at getBaseUrl() + "publications.xml"), one element per edition:
 *   <publications>
 *     <publication id="1" project="catalogues" edition="spring" title="Spring catalogue" pages="4"
 *       xml="editions/1.xml" version="1" free="true" product="edition.1" thumb="covers/1.png"
 *       offline="offline/1/index.html"/>
 *   </publications>
 *   id = paramEditionId, project = paramProject, edition = paramEdition, title = paramEditionTitle,
 *   pages = paramAllPages, xml = paramEditionXML (relative to the base), version = paramVersionId,
 *   free = paramFree; product = the billing product id; thumb = the cover image and offline = the
 *   start page of the offline copy (OfflinePageDownloader), both relative to the list's folder.
 */
package com.quavaren.player.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PublisherServer implements HttpHandler {

	private static final String[] TEXT_TYPES = { ".xml", ".html", ".txt", ".css", ".js" };

	private final File folder;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final List<String> statistics = new CopyOnWriteArrayList<>();

	private PublisherServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(pool);
	}

	/** Serves folder on 127.0.0.1:port (0 = any free port) until stop(). */
	public static PublisherServer start(File folder, int port) throws IOException {
		if (!folder.isDirectory())
			throw new FileNotFoundException(folder.getPath());
		PublisherServer publisher = new PublisherServer(folder, port);
		publisher.server.start();
		return publisher;
	}

	/** "http://127.0.0.1:PORT/", ends with "/". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public String getStatsUrl() {
		return getBaseUrl() + "stats";
	}

	/** The statistics batches received so far, oldest first. */
	public List<String> statistics() {
		return new ArrayList<>(statistics);
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			if (method.equals("POST") && path.equals("/stats")) {
				String batch = null;
				for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					if (field.startsWith("st=") && field.length() > 3)
						batch = URLDecoder.decode(field.substring(3), StandardCharsets.UTF_8);
				}
				if (batch != null)
					statistics.add(batch);
				reply(exchange, 200, "text/plain", (batch != null ? "&ok=true&" : "&ok=false&").getBytes(StandardCharsets.UTF_8));
				return;
			}
			int amp = path.indexOf('&');
			File file = new File(folder, amp == -1 ? path : path.substring(0, amp));
			if (!file.isFile()) {
				reply(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			for (String type : TEXT_TYPES) {
				if (file.getName().endsWith(type))
					body = new String(body, StandardCharsets.UTF_8).replace("@BASE@", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
			}
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			reply(exchange, 200, contentType != null ? contentType : "application/octet-stream", body);
		} finally {
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
