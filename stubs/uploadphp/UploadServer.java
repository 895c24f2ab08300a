/*
 * Stand-in for the game server's upload.php, which can't be had here: a JDK HttpServer on 127.0.0.1
 * at a free port. It takes the multipart/form-data POST at /upload.php, saves the bytes of the
 * uploaded file part in its folder and answers 200 with a URL naming the saved file. The system
 * property jjsg.upload.url, set to uploadURL(), points the game at it.
 */
package uploadphp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Each part of the uploads taken so far, by its form name. */
	public final Map<String, byte[]> parts = new ConcurrentHashMap<String, byte[]>();
	private final File folder;
	private final HttpServer server;

	public UploadServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/upload.php", this::upload);
		server.start();
	}

	public String uploadURL() {
		return address() + "/upload.php";
	}

	public void stop() {
		server.stop(0);
	}

	private String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		String saved = null;
		if (at >= 0) {
			// ISO-8859-1 maps each byte to one char and back, so the file's bytes come through whole.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			for (String part : body.split("--" + Pattern.quote(type.substring(at + "boundary=".length())))) {
				int headEnd = part.indexOf("\r\n\r\n");
				Matcher name = NAME.matcher(part);
				if (headEnd < 0 || !name.find() || name.start() > headEnd) {
					continue;
				}
				byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				parts.put(name.group(1), content);
				Matcher fileName = FILENAME.matcher(part.substring(0, headEnd));
				if (fileName.find()) {
					saved = new File(fileName.group(1)).getName();
					Files.write(new File(folder, saved).toPath(), content);
				}
			}
		}
		byte[] answer = (saved == null ? "no file" : address() + "/uploads/" + saved).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(saved == null ? 400 : 200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
}
