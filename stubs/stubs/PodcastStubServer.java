/*
 * Serves a fixed data folder over HTTP on a port the system picks in start(), so baseUrl() and
 * feedUrl() only work between start() and stop(). handle() dispatches on the request path.
 * search() reads each feed file in name order through feed(), so matching sees the text after
 * {{base}} is replaced, and an empty or missing term gives zero results. Art and audio paths that
 * normalize outside the data folder, missing files and any IOException, such as one from a missing
 * feed, answer 404 with no body, sent with length -1.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the podcast search API and the podcast hosts, which can't be reached here.
 * It serves, on 127.0.0.1, the RSS feeds in data/feeds (with {{base}} replaced by its own address),
 * their artwork (data/art) and audio files (data/audio), and answers
 * GET /search?media=podcast&term=... with the feeds whose title or author contains the term,
 * as JSON in the shape the app reads (resultCount, results of artistName, collectionName, feedUrl,
 * artworkUrl100).
 */
public final class PodcastStubServer {
    private final Path dataDir;
    private HttpServer server;

    public PodcastStubServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** The data folder beside this file, from the project root. */
    public PodcastStubServer() {
        this(Paths.get("stubs", "data").toAbsolutePath());
    }

    public PodcastStubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base address without a trailing slash, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String feedUrl(String name) {
        return baseUrl() + "/feeds/" + name + ".xml";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/search")) {
                String term = queryParam(exchange.getRequestURI().getRawQuery(), "term");
                send(exchange, 200, "application/json", search(term == null ? "" : term).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/feeds/")) {
                send(exchange, 200, "application/rss+xml", feed(path.substring(7)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/art/") || path.startsWith("/audio/")) {
                Path file = dataDir.resolve(path.substring(1)).normalize();
                if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, path.startsWith("/art/") ? "image/png" : "audio/wav", Files.readAllBytes(file));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (IOException e) {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String feed(String name) throws IOException {
        Path file = dataDir.resolve("feeds").resolve(name).normalize();
        if (!file.startsWith(dataDir.resolve("feeds"))) throw new IOException("outside feeds");
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{{base}}", baseUrl());
    }

    private String search(String term) throws IOException {
        String needle = term.toLowerCase(Locale.US);
        List<String> results = new ArrayList<>();
        try (Stream<Path> files = Files.list(dataDir.resolve("feeds"))) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                Element channel = channelOf(feed(name));
                String title = text(channel, "title");
                String author = text(channel, "itunes:author");
                if (needle.isEmpty() || !(title.toLowerCase(Locale.US).contains(needle)
                        || author.toLowerCase(Locale.US).contains(needle))) {
                    continue;
                }
                Element image = (Element) channel.getElementsByTagName("image").item(0);
                results.add("{\"artistName\":" + quote(author) + ",\"collectionName\":" + quote(title)
                        + ",\"feedUrl\":" + quote(baseUrl() + "/feeds/" + name)
                        + ",\"artworkUrl100\":" + quote(image == null ? "" : text(image, "url")) + "}");
            }
        }
        return "{\"resultCount\":" + results.size() + ",\"results\":[" + String.join(",", results) + "]}";
    }

    private static Element channelOf(String xml) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return (Element) doc.getElementsByTagName("channel").item(0);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String text(Element parent, String tag) {
        org.w3c.dom.Node node = parent.getElementsByTagName(tag).item(0);
        return node == null ? "" : node.getTextContent().trim();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String queryParam(String rawQuery, String key) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
