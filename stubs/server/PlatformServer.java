package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the platform server: a small HTTP server on loopback (a free port) that answers the
 * real-name configuration path with the status and configuration it was given, and remembers the
 * last request's query and body. Point MSDKEnv.getInstance().msdkUrl (or -Dmsdk.url) at url().
 */
public class PlatformServer {
	public static final String CONFIG_PATH = "/comm/ui_ctl/";

	public volatile int status = 200;
	public volatile String config = "";
	public volatile String lastQuery;
	public volatile String lastBody;

	private final HttpServer http;

	public PlatformServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(CONFIG_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				lastQuery = exchange.getRequestURI().getRawQuery();
				lastBody = read(exchange.getRequestBody());
				byte[] answer = config.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count = in.read(buffer);
		while (count > 0) {
			bytes.write(buffer, 0, count);
			count = in.read(buffer);
		}
		return bytes.toString("UTF-8");
	}
}
