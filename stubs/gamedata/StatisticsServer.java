/* Stand-in for the statistics server: on loopback, records and prints each request to
 * /gamedata/login.htm and /gamedata/pay.htm and answers how many that path has had; 404 elsewhere. */
package gamedata;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatisticsServer {
	public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] reply = "not found".getBytes(UTF_8);
			int status = 404;
			if (path.equals("/gamedata/login.htm") || path.equals("/gamedata/pay.htm")) {
				Map<String, String> request = new LinkedHashMap<>();
				request.put("method", exchange.getRequestMethod());
				request.put("path", path);
				String query = exchange.getRequestURI().getRawQuery();
				for (String pair : query == null ? new String[0] : query.split("&")) {
					String[] nameValue = pair.split("=", 2);
					request.put(URLDecoder.decode(nameValue[0], UTF_8),
							nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
				}
				request.put("body", new String(exchange.getRequestBody().readAllBytes(), UTF_8));
				requests.add(request);
				System.out.println("statistics stand-in recorded " + request);
				status = 200;
				reply = String.valueOf(requests.stream().filter(r -> path.equals(r.get("path"))).count()).getBytes(UTF_8);
			}
			exchange.sendResponseHeaders(status, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}
}
