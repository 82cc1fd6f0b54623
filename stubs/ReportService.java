/*
 * Stand-in for the outside traffic and error-report service that the app reports to, which cannot
 * be had here. It serves every host the app names (traffic.torchservice.example,
 * data.torchservice.example, data.service.example; stubs/hosts points them at this machine) on
 * 127.0.0.1 port 80, hands on each request's host, path and decoded parameters, and answers 200
 * with an empty body.
 *
 * Run beside the app: java stubs/ReportService.java
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class ReportService {

	/**
	 * Serves on 127.0.0.1 at the port; each request goes to the listener as its host and path, then
	 * its decoded query parameters.
	 */
	public static HttpServer start(int port, BiConsumer<String, Map<String, String>> listener) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> params = new LinkedHashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				}
			}
			listener.accept(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath(), params);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(80, (target, params) -> {
			System.out.println("GET " + target);
			for (Map.Entry<String, String> param : params.entrySet()) {
				System.out.println("  " + param.getKey() + " = " + param.getValue());
			}
		});
		System.out.println("ReportService on 127.0.0.1:80");
	}
}
