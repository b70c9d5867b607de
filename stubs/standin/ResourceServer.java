/*
 * Stand-in for the game's resource server, on this machine only: static files over http from a
 * folder (stubs/resource-server: the update check, the notices, the resource zip and the two
 * terms pages).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ResourceServer {
	public static final int PORT = 18080;
	public static final File FOLDER = new File("stubs/resource-server");

	public static HttpServer start(File folder) throws IOException {
		final File root = folder.getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				final File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
				if (!file.isFile() || !file.toPath().startsWith(root.toPath())) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				final byte[] body = Files.readAllBytes(file.toPath());
				final String name = file.getName();
				exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml; charset=utf-8"
						: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}
}
