package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the web server of the page, on 127.0.0.1 at the given port: a GET serves the files
 * of its folder (so it can be the applet's code base); a POST of multipart/form-data stores each
 * file part under its file name in the folder and prints the other fields as name=value.
 *
 * Arguments: PORT FOLDER
 */
public class WebServer {

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				if (exchange.getRequestMethod().equals("POST")) {
					store(exchange, folder);
				} else {
					File file = new File(folder, exchange.getRequestURI().getPath());
					answer(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				answer(exchange, 500, new byte[0]);
			}
		});
		server.start();
		System.out.println("Serving " + folder + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}

	private static void store(HttpExchange exchange, File folder) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		// ISO-8859-1 maps each byte to one char and back, so file parts keep their bytes
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String[] parts = body.split(java.util.regex.Pattern.quote(boundary));
		for (int i = 1; i < parts.length - 1; i++) {
			String part = parts[i];
			int headerEnd = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.length() - 2);
			String name = value(headers, "name");
			String fileName = value(headers, "filename");
			if (fileName != null) {
				Files.write(new File(folder, new File(fileName).getName()).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
				System.out.println("Stored " + fileName + " (" + content.length() + " bytes)");
			} else {
				System.out.println(name + "=" + new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		answer(exchange, 200, "OK".getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String value(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			return null;
		}
		at += key.length() + 3;
		return headers.substring(at, headers.indexOf('"', at));
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
