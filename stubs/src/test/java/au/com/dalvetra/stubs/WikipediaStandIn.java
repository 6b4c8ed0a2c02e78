package au.com.dalvetra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Wikipedia API (MediaWiki's api.php with its mobile and featured-feed
 * extensions), which can't be reached here: an HTTP server on 127.0.0.1 that serves every wiki
 * under /{lang}/ from the small corpus wikipedia.txt beside it. It answers the requests of
 * wiki.wiki.WikiApi: action=mobileview, opensearch, list=search, list=random, prop=langlinks
 * (JSON and XML), prop=imageinfo, action=featuredfeed (RSS); and /{lang}/images/ (a plain PNG of
 * each file) and /{lang}/wiki/Title (Main_Page lists the wiki). Point the app at it with
 * WikiSettings.setHost(standIn.start()) and SSL off.
 */
public class WikipediaStandIn {
	private static class Article {
		String lang, title, redirect, image;
		boolean featured;
		List<String[]> sections = new ArrayList<String[]>(); // heading (null for the lead), text
	}

	private final Map<String, Article> articles = new LinkedHashMap<String, Article>(); // by "lang|Title"
	private final Map<String, Set<String>> linkGroups = new HashMap<String, Set<String>>();
	private final long modified = System.currentTimeMillis() / 1000 * 1000;
	private final Random random = new Random();
	private HttpServer server;

	public WikipediaStandIn() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				WikipediaStandIn.class.getResourceAsStream("wikipedia.txt"), "UTF-8"));
		Article a = null;
		for (String line; (line = reader.readLine()) != null; ) {
			if (line.startsWith("#")) {
				continue;
			} else if (line.startsWith("= ")) {
				a = new Article();
				String[] key = line.substring(2).split("\\|");
				a.lang = key[0];
				a.title = key[1];
				a.sections.add(new String[] { null, "" });
				articles.put(line.substring(2), a);
			} else if (line.startsWith("== ")) {
				a.sections.add(new String[] { line.substring(3), "" });
			} else if (line.startsWith("redirect: ")) {
				a.redirect = line.substring(10);
			} else if (line.startsWith("image: ")) {
				a.image = line.substring(7);
			} else if (line.equals("featured")) {
				a.featured = true;
			} else if (line.startsWith("links: ")) {
				for (String other : line.substring(7).split("; ")) {
					Set<String> group = group(a.lang + "|" + a.title);
					group.addAll(group(other));
					for (String key : group) {
						linkGroups.put(key, group);
					}
				}
			} else {
				a.sections.get(a.sections.size() - 1)[1] += line + "\n";
			}
		}
		reader.close();
	}

	private Set<String> group(String key) {
		Set<String> group = linkGroups.get(key);
		if (group == null) {
			group = new LinkedHashSet<String>();
			group.add(key);
		}
		return group;
	}

	/**
	 * Starts serving on a free port
	 *
	 * @return its host, "127.0.0.1:port"
	 */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private Article find(String lang, String title, boolean followRedirect) {
		if (title == null || title.trim().length() == 0) {
			return null;
		}
		title = title.replace('_', ' ').trim();
		Article a = articles.get(lang + "|" + title.substring(0, 1).toUpperCase() + title.substring(1));
		return a != null && a.redirect != null && followRedirect ? articles.get(lang + "|" + a.redirect) : a;
	}

	private List<Article> wiki(String lang) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles.values()) {
			if (a.lang.equals(lang) && a.redirect == null) {
				list.add(a);
			}
		}
		return list;
	}

	private static String plain(Article a) {
		StringBuilder sb = new StringBuilder();
		for (String[] section : a.sections) {
			sb.append(section[1]);
		}
		return sb.toString().replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(Article a) {
		StringBuilder sb = new StringBuilder("<html><head><title>" + a.title + "</title></head><body><h1>" + a.title + "</h1>");
		for (String[] section : a.sections) {
			sb.append(section[0] != null ? "<h2>" + section[0] + "</h2>" : "").append(section[1]);
		}
		return sb.append("</body></html>").toString();
	}

	private static SimpleDateFormat httpDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/", 4); // "", lang, w|wiki|images, rest
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String param : query != null ? query.split("&") : new String[0]) {
			String[] kv = param.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + path[1];
		String type = "application/json; charset=utf-8";
		Object body;
		try {
			if (path.length < 4) {
				body = null;
			} else if (path[2].equals("images")) {
				type = "image/png";
				body = png(path[3]);
			} else if (path[2].equals("wiki")) {
				type = "text/html; charset=utf-8";
				body = path[3].equals("Main_Page") ? mainPage(path[1], base) : html(find(path[1], path[3], true));
			} else if ("featuredfeed".equals(q.get("action"))) {
				String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
				if (since != null && httpDate().parse(since).getTime() >= modified) {
					ex.sendResponseHeaders(304, -1);
					ex.close();
					return;
				}
				type = "application/rss+xml; charset=utf-8";
				ex.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(modified)));
				body = feed(path[1], base);
			} else if ("xml".equals(q.get("format"))) {
				type = "text/xml; charset=utf-8";
				body = langLinksXml(path[1], q);
			} else {
				body = api(path[1], q, base);
			}
		} catch (Exception e) {
			body = null;
		}
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body != null ? body.toString().getBytes("UTF-8") : new byte[0];
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private Object api(String lang, Map<String, String> q, String base) throws Exception {
		String action = q.get("action");
		if ("mobileview".equals(action)) {
			Article a = find(lang, q.get("page"), false);
			if (a == null) {
				return new JSONObject().put("error", new JSONObject().put("code", "missingtitle")
						.put("info", "The page you specified doesn't exist."));
			}
			JSONObject view = new JSONObject().put("normalizedtitle", a.title);
			if (a.redirect != null && "yes".equals(q.get("redirect"))) {
				a = find(lang, a.redirect, false);
				view.put("redirected", a.title);
			}
			if (a.image != null && q.get("prop").contains("image")) {
				view.put("image", new JSONObject().put("file", a.image));
			}
			JSONArray sections = new JSONArray();
			for (int i = 0; i < a.sections.size(); i++) {
				JSONObject section = new JSONObject().put("id", i);
				if (i > 0) {
					section.put("toclevel", 1).put("level", "2").put("line", a.sections.get(i)[0]);
				}
				for (String wanted : q.get("sections").split("\\|")) {
					if (wanted.equals("all") || wanted.equals(String.valueOf(i))
							|| (wanted.endsWith("-") && i >= Integer.parseInt(wanted.substring(0, wanted.length() - 1)))) {
						section.put("text", a.sections.get(i)[1]);
					}
				}
				sections.put(section);
			}
			return new JSONObject().put("mobileview", view.put("sections", sections));
		}
		if ("opensearch".equals(action)) {
			String search = q.get("search").toLowerCase();
			JSONArray titles = new JSONArray(), descriptions = new JSONArray(), urls = new JSONArray();
			for (Article a : articles.values()) {
				if (a.lang.equals(lang) && a.title.toLowerCase().startsWith(search) && titles.length() < Integer.parseInt(q.get("limit"))) {
					titles.put(a.title);
					descriptions.put("");
					urls.put(base + "/wiki/" + a.title.replace(' ', '_'));
				}
			}
			return new JSONArray().put(q.get("search")).put(titles).put(descriptions).put(urls);
		}
		if ("search".equals(q.get("list"))) {
			String term = q.get("srsearch").toLowerCase();
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (Article a : wiki(lang)) {
				String text = plain(a);
				int at = text.toLowerCase().indexOf(term);
				// A hit is any title or plain text that contains the term as a substring, in
				// corpus order, unlike the real search, which matches words and ranks by
				// relevance.
				if (a.title.toLowerCase().contains(term) || (at >= 0 && !"title".equals(q.get("srwhat")))) {
					String snippet = at < 0 ? "" : text.substring(Math.max(0, at - 40), at) + "<span class=\"searchmatch\">"
							+ text.substring(at, at + term.length()) + "</span>" + text.substring(at + term.length(), Math.min(text.length(), at + term.length() + 40));
					hits.add(new JSONObject().put("ns", 0).put("title", a.title).put("snippet", snippet));
				}
			}
			int offset = Integer.parseInt(q.get("sroffset"));
			int end = Math.max(offset, Math.min(hits.size(), offset + Integer.parseInt(q.get("srlimit"))));
			return new JSONObject().put("query", new JSONObject().put("searchinfo", new JSONObject().put("totalhits", hits.size()))
					.put("search", new JSONArray(hits.subList(Math.min(offset, end), end))));
		}
		if ("random".equals(q.get("list"))) {
			List<Article> wiki = wiki(lang);
			JSONArray picks = new JSONArray();
			for (int i = 0; i < Integer.parseInt(q.get("rnlimit")) && wiki.size() > 0; i++) {
				picks.put(new JSONObject().put("ns", 0).put("title", wiki.get(random.nextInt(wiki.size())).title));
			}
			return new JSONObject().put("query", new JSONObject().put("random", picks));
		}
		String title = q.get("titles");
		JSONObject page = new JSONObject().put("ns", 0).put("title", title);
		if ("imageinfo".equals(q.get("prop"))) {
			String file = title.substring(title.indexOf(':') + 1);
			page.put("ns", 6);
			for (Article a : articles.values()) {
				if (file.equals(a.image) && !page.has("imageinfo")) {
					page.put("imageinfo", new JSONArray().put(new JSONObject()
							.put("thumburl", base + "/images/" + q.get("iiurlwidth") + "px-" + file).put("url", base + "/images/" + file)));
				}
			}
			page.put(page.has("imageinfo") ? "imagerepository" : "missing", "");
		} else {
			Article a = find(lang, title, true);
			if (a == null) {
				page.put("missing", "");
			} else {
				JSONArray links = new JSONArray();
				for (String[] link : langLinks(a, q.get("lllang"))) {
					links.put(new JSONObject().put("lang", link[0]).put("*", link[1]));
				}
				page.put("title", a.title).put("langlinks", links);
			}
		}
		// Every page is keyed "-1" here, whereas MediaWiki keys a found page by its page id and
		// uses negative keys only for missing ones.
		return new JSONObject().put("query", new JSONObject().put("pages", new JSONObject().put("-1", page)));
	}

	private List<String[]> langLinks(Article a, String lang) {
		List<String[]> links = new ArrayList<String[]>();
		for (String key : group(a.lang + "|" + a.title)) {
			String[] link = key.split("\\|");
			if (!link[0].equals(a.lang) && (lang == null || lang.equals(link[0]))) {
				links.add(link);
			}
		}
		return links;
	}

	private String langLinksXml(String lang, Map<String, String> q) {
		Article a = find(lang, q.get("titles"), true);
		if (a == null) {
			return "<?xml version=\"1.0\"?><api><query><pages><page ns=\"0\" title=\"" + xml(q.get("titles")) + "\" missing=\"\"/></pages></query></api>";
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><api><query><pages><page ns=\"0\" title=\"" + xml(a.title) + "\"><langlinks>");
		for (String[] link : langLinks(a, q.get("lllang"))) {
			sb.append("<ll lang=\"").append(link[0]).append("\">").append(xml(link[1])).append("</ll>");
		}
		return sb.append("</langlinks></page></pages></query></api>").toString();
	}

	private String feed(String lang, String base) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>Featured articles</title>"
				+ "<link>" + base + "/wiki/Main_Page</link><description>Featured articles</description>");
		for (Article a : wiki(lang)) {
			if (a.featured) {
				String link = "/wiki/" + a.title.replace(' ', '_');
				String description = (a.image != null ? "<a href=\"/wiki/File:" + a.image + "\"><img src=\"" + base.replaceFirst("http:", "")
						+ "/images/100px-" + a.image + "\"/></a>" : "") + "<p><b><a href=\"" + link + "\">" + a.title + "</a></b> "
						+ plain(a) + "</p>";
				// Items carry only a title, link and description, without the publication date
				// that the real featured feed gives each item.
				sb.append("<item><title>").append(xml(a.title)).append("</title><link>").append(base).append(xml(link))
						.append("</link><description>").append(xml(description)).append("</description></item>");
			}
		}
		return sb.append("</channel></rss>").toString();
	}

	private String mainPage(String lang, String base) {
		StringBuilder sb = new StringBuilder("<html><head><title>Main Page</title></head><body><h1>Main Page</h1><ul>");
		for (Article a : wiki(lang)) {
			sb.append("<li><a href=\"/").append(lang).append("/wiki/").append(a.title.replace(' ', '_')).append("\">")
					.append(a.featured ? "<b>" + a.title + "</b>" : a.title).append("</a></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	/**
	 * A plain image of a file, in the color of its name: "100px-Name.png" is 100 pixels wide
	 */
	private static byte[] png(String file) throws IOException {
		// Any name gets a picture, even one that no article uses, whereas a real file server
		// answers an unknown file with 404.
		int width = file.matches("\\d+px-.*") ? Integer.parseInt(file.substring(0, file.indexOf("px-"))) : 200;
		BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(file.replaceFirst("\\d+px-", "").hashCode() & 0xffffff));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
