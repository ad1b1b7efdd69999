// Stand-in for the Facebook Graph API server, which these machines cannot reach: a small HTTPS
// server on this machine that keeps its state (a user, the user's pages, access tokens, photos,
// live videos and their reactions) and answers the Graph calls the app makes through the real
// Facebook SDK. The SDK reaches it as https://graph.<domain()> once FacebookSdk's domain is set to
// domain() and the JVM resolves HOST to this machine (stubs/hosts) and trusts its key store.
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GraphApiStandIn implements HttpHandler {

    public static final String HOST = "graph.facebook.test";
    public static final String USER_ID = "100001";
    public static final String USER_NAME = "Robin Poll";
    public static final String PAGE_ID = "200001";
    public static final String PAGE_NAME = "Poll Page";
    public static final String PAGE_TOKEN = "page-token-200001";

    private static GraphApiStandIn running;

    private final HttpsServer server;
    private final AtomicLong ids = new AtomicLong(300000);
    private final Map<String, JsonObject> nodes = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private Collection<String> userPermissions = new HashSet<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, Map<String, Integer>> reactions = new HashMap<>();

    /**
     * Starts the server once for this JVM, on a free port of the loopback address.
     */
    public static synchronized GraphApiStandIn start() throws Exception {
        if (running == null) {
            running = new GraphApiStandIn();
        }
        return running;
    }

    private GraphApiStandIn() throws Exception {
        String keyStore = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        node(USER_ID, "name", USER_NAME);
        node(PAGE_ID, "name", PAGE_NAME).add("perms", perms("ADMINISTER", "EDIT_PROFILE", "CREATE_CONTENT", "MODERATE_CONTENT"));
        node("200002", "name", "Stats Page").add("perms", perms("ANALYZE"));
        tokens.put(PAGE_TOKEN, PAGE_ID);
        tokens.put("page-token-200002", "200002");

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.start();
    }

    /**
     * What FacebookSdk.setFacebookDomain takes so that the SDK calls this server.
     */
    public String domain() {
        return "facebook.test:" + server.getAddress().getPort();
    }

    /**
     * A new access token of the user, as the login service hands out once the user has granted
     * the app these permissions. Like Facebook's, permissions belong to the user, not the token.
     */
    public synchronized String issueUserToken(Collection<String> granted) {
        String token = "user-token-" + ids.incrementAndGet();
        tokens.put(token, USER_ID);
        userPermissions = new HashSet<>(granted);
        return token;
    }

    /**
     * The user takes the app's access back, as on the Facebook site: the token stops working.
     */
    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    /**
     * Viewers react to a live video.
     */
    public synchronized void addReactions(String videoId, String type, int count) {
        Map<String, Integer> counts = reactions.computeIfAbsent(videoId, k -> new HashMap<>());
        counts.merge(type, count, Integer::sum);
    }

    public synchronized JsonObject getNode(String id) {
        return nodes.get(id);
    }

    public synchronized byte[] getPhoto(String id) {
        return photos.get(id);
    }

    public synchronized JsonObject getLastNode() {
        JsonObject last = null;
        for (JsonObject node : nodes.values()) {
            last = node;
        }
        return last;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            Map<String, Object> params = params(exchange);
            String path = exchange.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+", "");
            String[] segments = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            // The Graph API answers a picture request with a redirect to the image unless
            // redirect=false is given; this server sends the PNG itself with status 200.
            if (segments.length == 2 && segments[1].equals("picture") && !"false".equals(params.get("redirect"))) {
                type = "image/png";
                body = picture(segments[0]);
            } else {
                JsonObject answer;
                synchronized (this) {
                    answer = answer(exchange.getRequestMethod(), segments, params);
                }
                if (answer.has("error")) {
                    status = 400;
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = error(e.toString(), "GraphMethodException", 1).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String method, String[] segments, Map<String, Object> params) {
        String caller = tokens.get(String.valueOf(params.get("access_token")));
        if (caller == null) {
            return error("Invalid OAuth access token.", "OAuthException", 190);
        }

        if (segments.length == 0) {
            return error("Unsupported request", "GraphMethodException", 100);
        }
        String id = segments[0].equals("me") ? caller : segments[0];
        JsonObject node = nodes.get(id);
        if (node == null) {
            return error("Object with ID '" + id + "' does not exist", "GraphMethodException", 100);
        }
        String edge = segments.length > 1 ? segments[1] : "";
        if (method.equals("GET") && edge.isEmpty()) {
            // The whole stored node comes back whatever the fields parameter asks for; the Graph
            // API returns only a default set of fields unless fields names others.
            return node;
        }
        // The user acts only as far as the granted permissions go; a page token acts for its page.
        if (caller.equals(USER_ID) && (edge.equals("accounts") && !userPermissions.contains("manage_pages")
                || method.equals("POST") && id.equals(USER_ID) && !userPermissions.contains("publish_actions"))) {
            return error("(#200) Permissions error", "OAuthException", 200);
        }
        if (method.equals("GET") && edge.equals("accounts") && id.equals(USER_ID)) {
            JsonArray data = new JsonArray();
            // Every token that belongs to a page lists that page, whichever user asks, so the
            // result is the same for any user token; the Graph API lists only the pages the user
            // has a role on.
            for (Map.Entry<String, String> pageToken : tokens.entrySet()) {
                if (!pageToken.getValue().equals(USER_ID)) {
                    JsonObject page = nodes.get(pageToken.getValue()).deepCopy();
                    page.addProperty("access_token", pageToken.getKey());
                    data.add(page);
                }
            }
            return wrap("data", data);
        }
        if (method.equals("GET") && edge.equals("picture")) {
            JsonObject picture = new JsonObject();
            picture.addProperty("url", "https://" + HOST + ":" + server.getAddress().getPort() + "/" + id + "/picture");
            picture.addProperty("is_silhouette", false);
            return wrap("data", picture);
        }
        if (method.equals("GET") && edge.equals("reactions")) {
            JsonObject summary = new JsonObject();
            summary.addProperty("total_count", reactions.getOrDefault(id, new HashMap<>()).getOrDefault(String.valueOf(params.get("type")), 0));
            // The data list is always empty here, and the summary is added even when no summary
            // parameter is given. Its total_count is the addReactions total for the requested
            // type, and 0 when the video or the type was never counted; the Graph API adds the
            // summary only when the request asks for it.
            JsonObject answer = wrap("data", new JsonArray());
            answer.add("summary", summary);
            return answer;
        }
        if (method.equals("POST") && edge.equals("live_videos")) {
            String videoId = String.valueOf(ids.incrementAndGet());
            // The whole new node is returned, with its status, privacy, owner and embed_html; on
            // creating a live video the Graph API answers with little more than its id and stream
            // URLs.
            JsonObject video = node(videoId, "status", "LIVE_NOW".equals(params.get("status")) ? "LIVE" : "UNPUBLISHED");
            video.addProperty("stream_url", "rtmp://live-api-s.facebook.com:80/rtmp/" + videoId + "?s_ps=1&a=stream" + videoId);
            video.addProperty("privacy", String.valueOf(params.get("privacy")));
            video.addProperty("owner", id);
            video.addProperty("embed_html", "<iframe src=\"https://www.facebook.com/plugins/video.php?href=https%3A%2F%2Fwww.facebook.com%2F"
                    + id + "%2Fvideos%2F" + videoId + "%2F&width=1280\" width=\"1280\" height=\"720\"></iframe>");
            return video;
        }
        if (method.equals("POST") && edge.equals("photos")) {
            if (!(params.get("picture") instanceof byte[])) {
                return error("(#324) Requires upload file", "OAuthException", 324);
            }
            String photoId = String.valueOf(ids.incrementAndGet());
            JsonObject photo = node(photoId, "owner", id);
            photo.addProperty("privacy", String.valueOf(params.get("privacy")));
            photos.put(photoId, (byte[]) params.get("picture"));
            JsonObject answer = wrap("id", photoId);
            answer.addProperty("post_id", id + "_" + photoId);
            return answer;
        }
        if (method.equals("POST") && edge.isEmpty() && "true".equals(params.get("end_live_video"))) {
            node.addProperty("status", "VOD");
            return wrap("id", id);
        }
        return error("Unsupported " + method + " request", "GraphMethodException", 100);
    }

    private JsonObject node(String id, String key, String value) {
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty(key, value);
        nodes.put(id, node);
        return node;
    }

    private static JsonArray perms(String... perms) {
        return new Gson().toJsonTree(perms).getAsJsonArray();
    }

    private static JsonObject wrap(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, new Gson().toJsonTree(value));
        return object;
    }

    private static JsonObject error(String message, String type, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        return wrap("error", error);
    }

    /**
     * A plain square in a colour of its own for each profile or page.
     */
    private static byte[] picture(String id) throws IOException {
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() % 360) / 360f, 0.6f, 0.8f);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The query's parameters and the body's: url-encoded (gzipped or not) or multipart, where a
     * part with a file name stays bytes.
     */
    private static Map<String, Object> params(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new HashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        if (bytes.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        if (contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, part.length() - 2);
                String name = headers.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
                byte[] value = content.getBytes(StandardCharsets.ISO_8859_1);
                params.put(name, headers.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            }
        } else {
            parseQuery(new String(bytes, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseQuery(String query, Map<String, Object> params) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
