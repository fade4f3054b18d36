// Stand-in for the platform server (stubs/): not part of the SDK.
package com.cylanex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the SDK's platform server, on 127.0.0.1:
 * <ul>
 * <li>POST /sdk/&lt;name&gt; with a form body (urlencoded or multipart) goes to the {@link Endpoint}
 * registered under &lt;name&gt; and is answered with its JSON; an unknown name gets 404.</li>
 * <li>PUT /&lt;bucket&gt;/&lt;key&gt; stores the bytes the OSS SDK uploads (path style, as it does for an
 * IP endpoint) and answers 200 with ETag and x-oss-request-id; GET gives them back.</li>
 * <li>GET /pay/&lt;ordernumber&gt;/&lt;pay_code&gt; is the stand-in's pay page, the address payOrder gives
 * for a method not done ({@link PayEndpoints}); it never takes money.</li>
 * </ul>
 * Tests start it in-process: {@code new PlatformServer().start(0, catalogue)}, then {@link #port()}.
 * Alone: {@code main(port, catalogue path)}, defaults 8080 and stubs/catalogue.json.
 */
public final class PlatformServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();
    private final State state = new State();
    private Catalogue catalogue;
    private HttpServer server;

    private static final class StoredObject {
        final byte[] bytes;
        final String contentType;
        final String etag;

        StoredObject(byte[] bytes, String contentType, String etag) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.etag = etag;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path catalogue = Paths.get(args.length > 1 ? args[1] : "stubs/catalogue.json");
        PlatformServer server = new PlatformServer();
        server.start(port, catalogue);
        System.out.println("platform stand-in on http://127.0.0.1:" + server.port() + "/sdk/ (catalogue " + catalogue + ")");
    }

    public void start(int port, Path cataloguePath) throws IOException {
        catalogue = new Catalogue(cataloguePath);
        // Each area's endpoints: one line per area.
        CoreEndpoints.register(this);
        LoginEndpoints.register(this);
        GameCentreEndpoints.register(this);
        MessageEndpoints.register(this);
        WalletEndpoints.register(this);
        AccountEndpoints.register(this);
        PayEndpoints.register(this);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Registers the endpoint answering POST /sdk/&lt;name&gt;. */
    public void handle(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Registers an endpoint of a logged-in player: 1001 for an unknown or ended token, else the token's account. */
    public void handleSignedIn(String name, Endpoint.SignedIn endpoint) {
        handle(name, params -> {
            State.Account account = state.account(params.get("token"));
            return account == null ? Reply.tokenExpired() : endpoint.handle(account, params);
        });
    }

    public State state() {
        return state;
    }

    public Catalogue catalogue() {
        return catalogue;
    }

    // ---- calls for tests ----

    /** The last SMS code sent to mobile and not used yet, or null. */
    public String lastSmsCode(String mobile) {
        return state.lastSmsCode(mobile);
    }

    /** Marks an order paid; until then billing answers it unpaid. False when there is no such order. */
    public boolean markPaid(String orderId) {
        return state.markPaid(orderId);
    }

    /** The role fields setUserPlayInfo last sent for a sub-account uid (empty map when none). */
    public Map<String, String> roleData(String uid) {
        return state.roleData(uid);
    }

    /** The form fields of every uploadCrashLog request, oldest first. */
    public List<Map<String, String>> crashLogs() {
        return state.crashLogs();
    }

    /** The operator answers question opinionId (a getFeedBack row id); false when there is no such question. */
    public boolean replyFeedBack(int opinionId, String reply) {
        return state.replyFeedBack(opinionId, reply);
    }

    /** The bytes stored by PUT /&lt;bucket&gt;/&lt;key&gt;, or null. */
    public synchronized byte[] storedObject(String bucket, String key) {
        StoredObject o = objects.get(bucket + "/" + key);
        return o == null ? null : o.bytes.clone();
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/sdk/")) {
                api(ex, path.substring("/sdk/".length()));
            } else if (path.startsWith("/notice/")) {
                page(ex, "notices", path.substring("/notice/".length()));
            } else if (path.startsWith("/news/")) {
                page(ex, "news", path.substring("/news/".length()));
            } else if (path.startsWith("/pay/")) {
                String html = PayEndpoints.payPage(state, path.substring("/pay/".length()));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", String.valueOf(html).getBytes(StandardCharsets.UTF_8));
            } else {
                object(ex, path.substring(1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(500, "stand-in error: " + e, null));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        Endpoint endpoint = endpoints.get(name);
        if (endpoint == null) {
            send(ex, 404, "application/json; charset=utf-8", json(404, "unknown endpoint: " + name, null));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "application/json; charset=utf-8", json(405, "POST only", null));
            return;
        }
        Map<String, String> params = parseForm(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
        Reply reply;
        synchronized (state) {
            reply = endpoint.handle(params);
        }
        if (reply.text != null) {
            send(ex, 200, "text/plain; charset=utf-8", reply.text.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", json(reply.code, reply.msg, reply.data));
        }
    }

    /**
     * The page of a catalogue notice or news article, the href getGameNotice / getInformationContent
     * give when the catalogue names none.
     */
    private void page(HttpExchange ex, String list, String id) throws IOException {
        for (com.google.gson.JsonElement e : catalogue.list(list)) {
            com.google.gson.JsonObject n = e.getAsJsonObject();
            if (id.equals(Catalogue.text(n, "id"))) {
                String html = "<html><body><h3>" + Catalogue.text(n, "title") + "</h3><p>" + Catalogue.text(n, "content")
                        + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", ("no " + list + " " + id).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void object(HttpExchange ex, String key) throws IOException {
        String method = ex.getRequestMethod();
        // A Content-MD5 header on the PUT is never checked here, unlike OSS, which refuses an
        // upload whose body does not match it.
        if ("PUT".equals(method)) {
            byte[] bytes = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            StoredObject o = new StoredObject(bytes, contentType == null ? "application/octet-stream" : contentType,
                    "\"" + md5Hex(bytes) + "\"");
            objects.put(key, o);
            ex.getResponseHeaders().set("ETag", o.etag);
            ex.getResponseHeaders().set("x-oss-request-id", state.randomHex(24).toUpperCase());
            ex.sendResponseHeaders(200, -1);
        } else if ("GET".equals(method) && objects.containsKey(key)) {
            StoredObject o = objects.get(key);
            ex.getResponseHeaders().set("ETag", o.etag);
            ex.getResponseHeaders().set("x-oss-request-id", state.randomHex(24).toUpperCase());
            send(ex, 200, o.contentType, o.bytes);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("no object " + key).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] json(int code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        if (data != null) {
            body.put("data", data);
        }
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    /** Serialises an answer object (maps, lists, Gson trees) the way the replies do. */
    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    // ---- form bodies ----

    static Map<String, String> parseForm(String contentType, byte[] body) {
        Map<String, String> params = new LinkedHashMap<>();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(contentType, body, params);
        } else {
            String text = new String(body, StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(urlDecode(name), urlDecode(value));
            }
        }
        return params;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each part's content as a UTF-8 string under its name (a file part's too). */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> params) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                String name = dispositionName(headers);
                int contentEnd = next - 2; // the CRLF before the delimiter
                if (name != null && contentEnd >= headersEnd + 4) {
                    params.put(name, new String(body, headersEnd + 4, contentEnd - headersEnd - 4, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String dispositionName(String headers) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String p : line.split(";")) {
                    p = p.trim();
                    if (p.startsWith("name=")) {
                        return p.substring("name=".length()).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
