/*
 * Stand-in for the plugin info server that BKPluginsSDK.init asks for the companion plugin app's
 * newest version and download URL. It listens on 127.0.0.1:80 (stubs/hosts maps
 * init.plugins.example there) and answers /mobile/plugins.php with {"version": N, "url": U}.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;

public class PluginsInfoServer {

	public static void start(int version, String url) throws IOException {
		final byte[] answer = ("{\"version\": " + version + ", \"url\": " + JSONObject.quote(url) + "}").getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/mobile/plugins.php", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		server.start();
	}
}
