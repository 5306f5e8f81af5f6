package feedservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the feed service behind R.string.feed_url, which can't be had here: it reads an
 * RSS 2.0 file again at each request, turns it into the JSON that RSSFeed and RSSItem read and
 * serves it over HTTP on this machine. A file that can't be read or parsed gives status 500.
 */
public class FeedServer {
	private static final String[] TAGS = { "title", "link", "description", "pubDate" };

	public static HttpServer start(int port, File rss) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			int status = 200;
			byte[] body;
			try {
				body = toJson(rss).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				status = 500;
				body = e.toString().getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String toJson(File rss) throws Exception {
		Element channel = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(rss).getElementsByTagName("channel").item(0);
		JsonObject value = new JsonObject();
		for (String tag : TAGS) {
			value.addProperty(tag, text(channel, tag));
		}
		JsonArray items = new JsonArray();
		NodeList nodes = channel.getElementsByTagName("item");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			JsonObject item = new JsonObject();
			for (String tag : TAGS) {
				item.addProperty(tag, text(node, tag));
			}
			String pubDate = text(node, "pubDate");
			if (pubDate != null) {
				JsonObject published = new JsonObject();
				published.addProperty("utime", String.valueOf(ZonedDateTime
						.parse(pubDate.trim(), DateTimeFormatter.RFC_1123_DATE_TIME)
						.toEpochSecond()));
				item.add("y:published", published);
			}
			items.add(item);
		}
		value.add("items", items);
		JsonObject feed = new JsonObject();
		feed.addProperty("count", nodes.getLength());
		feed.add("value", value);
		return feed.toString();
	}

	/** Text of the element's first direct child with this tag, or null. */
	private static String text(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return null;
	}
}
