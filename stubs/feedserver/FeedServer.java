package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small working replacement, on 127.0.0.1, for the servers the app reaches and that can't be had
 * here: the config and offer feeds (GET /feeds/posts/default/-/LABEL/ answers the feed document
 * built from posts/LABEL.json or posts/LABEL.html in the folder), the geo lookup (GET /json/
 * answers the country the server is set to) and any file at a path in the folder (images,
 * downloads). The setting that points the app at it: once per JVM a URLStreamHandlerFactory is
 * installed that opens every http and https URL as http://127.0.0.1:PORT/PATH, with PORT read
 * from the system property feedserver.port, which the latest server started sets.
 */
public class FeedServer implements HttpHandler {
    private static final String PORT_PROPERTY = "feedserver.port";
    private static final String FEED_PREFIX = "/feeds/posts/default/-/";
    private static URL direct;

    private final File folder;
    private final String countryName;
    private final String countryCode;
    private final HttpServer server;

    public FeedServer(File folder, String countryName, String countryCode) throws IOException {
        this.folder = folder;
        this.countryName = countryName;
        this.countryCode = countryCode;
        installHandlerFactory();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private static synchronized void installHandlerFactory() throws IOException {
        if (direct != null) return;
        // Made before the factory exists, so it keeps the JDK's own http handler, which URLs
        // built against it inherit.
        direct = new URL("http://127.0.0.1/");
        final URLStreamHandler local = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL(direct, "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + u.getFile()).openConnection();
            }
        };
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return protocol.equals("http") || protocol.equals("https") ? local : null;
                }
            });
        } catch (Error alreadySet) {
            // Installed by this class under another class loader; it reads the same port setting.
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            if (path.startsWith(FEED_PREFIX)) {
                String label = path.substring(FEED_PREFIX.length()).replaceAll("/$", "");
                File post = new File(folder, "posts/" + label + ".json");
                if (!post.isFile()) post = new File(folder, "posts/" + label + ".html");
                if (post.isFile()) {
                    JSONObject content = new JSONObject().put("$t", new String(Files.readAllBytes(post.toPath()), StandardCharsets.UTF_8));
                    JSONObject feed = new JSONObject().put("entry", new JSONArray().put(new JSONObject().put("content", content)));
                    body = new JSONObject().put("feed", feed).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.equals("/json/")) {
                body = new JSONObject().put("country_name", countryName).put("country_code", countryCode)
                        .toString().getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(folder, path);
                if (file.isFile()) body = Files.readAllBytes(file.toPath());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
