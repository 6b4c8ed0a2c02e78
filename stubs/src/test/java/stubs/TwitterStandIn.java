/*
 * Every request goes to handle, which pools parameters from the Authorization header, the query
 * and any non-multipart body, then branches on the path. The OAuth steps must run in the order
 * request_token, authorize, access_token, each consuming the token the step before issued; only
 * after that do /1.1/ calls succeed.
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Twitter API with its OAuth pages (a sign-in service, not rebuilt) and for the
 * goo.gl URL shortener: a server on 127.0.0.1 at a free port. It authorizes at once (the
 * authorization page redirects to the callback), answers with its one user's profile, records
 * posted statuses and follows, and shortens URLs (a short URL redirects to its long one). Calls
 * with an unknown access token get 401. point() sets the app's settings (system properties
 * sn.twitter.url and sn.shortener.url) to it.
 */
public class TwitterStandIn {
	private static final String USER = "reader";

	public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> follows = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final Set<String> accessTokens = new HashSet<String>();
	private final List<String> longUrls = new ArrayList<String>();

	public TwitterStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void point() {
		System.setProperty("sn.twitter.url", url());
		System.setProperty("sn.shortener.url", url() + "shortener");
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		boolean multipart = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart");
		// the OAuth header's parameters and those of the query and URL-encoded body
		Map<String, String> p = new HashMap<String, String>();
		// The oauth_signature and consumer key are parsed but never checked, unlike Twitter, which
		// rejects a request whose signature does not verify.
		Matcher m = Pattern.compile("(\\w+)=\"?([^\"&,]*)").matcher(ex.getRequestHeaders().getFirst("Authorization") + ","
				+ ex.getRequestURI().getRawQuery() + "&" + (multipart ? "" : body));
		while (m.find())
			p.put(m.group(1), URLDecoder.decode(m.group(2), UTF_8));
		String token = p.get("oauth_token");
		if (path.equals("/oauth/request_token")) {
			token = newToken();
			callbacks.put(token, p.get("oauth_callback"));
			reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && callbacks.containsKey(token)) {
			String verifier = newToken();
			verifiers.put(token, verifier);
			redirect(ex, callbacks.remove(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
		} else if (path.equals("/oauth/access_token") && verifiers.containsKey(token)
				&& verifiers.remove(token).equals(p.get("oauth_verifier"))) {
			token = "1-" + newToken();
			accessTokens.add(token);
			reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&user_id=1&screen_name=" + USER);
		} else if (path.startsWith("/1.1/") && !accessTokens.contains(token)) {
			reply(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else if (path.equals("/1.1/account/verify_credentials.json")) {
			reply(ex, 200, "{\"id\":1,\"name\":\"Reader\",\"screen_name\":\"" + USER + "\",\"profile_image_url\":\"" + url()
					+ "img/" + USER + ".png\"}");
		} else if (path.startsWith("/1.1/statuses/update")) {
			// A duplicate status is recorded again, unlike Twitter, which refuses a status
			// identical to a recent one.
			statuses.add(multipart ? multipart(body, "status") : p.get("status"));
			reply(ex, 200, "{\"id\":" + statuses.size() + "}");
		} else if (path.equals("/1.1/friendships/create.json")) {
			follows.add(p.get("screen_name"));
			reply(ex, 200, "{\"id\":2,\"screen_name\":\"" + p.get("screen_name") + "\"}");
		} else if (path.equals("/shortener") && (m = Pattern.compile("\"longUrl\":\"([^\"]*)\"").matcher(body)).find()) {
			longUrls.add(m.group(1).replace("\\/", "/"));
			reply(ex, 200, "{\"id\":\"" + url() + "s/" + longUrls.size() + "\"}");
		} else if (path.matches("/s/[1-9]\\d*") && Integer.parseInt(path.substring(3)) <= longUrls.size()) {
			redirect(ex, longUrls.get(Integer.parseInt(path.substring(3)) - 1));
		} else if (path.startsWith("/img/")) {
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			image.getGraphics().fillRect(8, 8, 32, 32);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		} else {
			reply(ex, 401, "");
		}
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String multipart(String body, String name) {
		Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(1) : null;
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
