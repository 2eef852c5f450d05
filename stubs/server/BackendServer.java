/*
 * Stand-in for the app's server, which can't be had here: a small JDK-only HTTP server answering
 * the calls the app makes. Run it alone with `java stubs/server/BackendServer.java [port]` (port
 * 8089 by default); the tests and AppStart start it in-process with BackendServer.start().
 */
package com.torlarel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.imageio.ImageIO;

public class BackendServer {

	/** The query of each tab access report received, in order. */
	public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());

	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Backend stand-in on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server on the settings' port unless it runs already. */
	public static void start() throws IOException {
		start(8089);
	}

	private static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/tab_accessed.php", exchange -> {
			Map<String, String> query = query(exchange);
			boolean ok = query.containsKey("app_code") && query.containsKey("tab_id");
			if (ok) {
				REPORTS.add(exchange.getRequestURI().getRawQuery());
				System.out.println("Tab access report: " + query);
			}
			send(exchange, "application/json", ("{\"status\":" + (ok ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/campaigns/campaign_review_check.php", exchange -> {
			Properties campaigns = new Properties();
			try (InputStream in = new FileInputStream("stubs/server/campaigns.properties")) {
				campaigns.load(in);
			}
			String url = campaigns.getProperty(String.valueOf(query(exchange).get("app_code")));
			String body = url == null ? "[]" : "[{\"campaignReviewUrl\":\"" + url + "\"}]";
			send(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/bg.png", exchange -> {
			Map<String, String> query = query(exchange);
			int width = Integer.parseInt(query.get("w"));
			int height = Integer.parseInt(query.get("h"));
			// Transparent but for one centred disc of the colour
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(new java.awt.Color((int)Long.parseLong(query.get("color"), 16), true));
			int diameter = Math.min(width, height) / 2;
			graphics.fillOval((width - diameter) / 2, (height - diameter) / 2, diameter, diameter);
			graphics.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, "image/png", png.toByteArray());
		});
		server.start();
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] parts = pair.split("=", 2);
				params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
