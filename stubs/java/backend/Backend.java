/*
 * Stand-in for the community office's HTTP backend, which can't be had here. A JDK HttpServer on
 * 127.0.0.1 answers /tools/1_0/<Area>/<Name>.ashx as the app's code reads it ({status, msg, Data},
 * HTTP 200, UTF-8), keeps its state in memory, seeded from stubs/data/seed.json, and serves the image
 * files that the seed data and uploads name. The SMS gateway's stand-in is this program printing each
 * code it "sends". Each area's endpoints are in the *Api classes beside this file.
 * Run alone: stubs/backend PORT
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Routes each request under PREFIX to the Endpoint registered for the rest of its path. Before
 * that, it merges the query parameters with either a urlencoded or a multipart body into a Request
 * and checks the sign. Any other path is answered from the uploads map, then from the files
 * folder, or else with 404. Handlers, store and reset run under the instance lock, so db is
 * changed by one request at a time. table creates a missing table on first use, and find compares
 * values as text, so an int ID matches a string column.
 */
public class Backend {

    /** The app's signing secret (API.key in the app). */
    static final String KEY = "YOUR_API_KEY";
    static final String PREFIX = "/tools/1_0";

    public interface Endpoint {
        JsonObject handle(Request r) throws Exception;
    }

    /** One call: its text parameters (query, form or multipart) and its file parts. */
    public static class Request {
        public final Map<String, String> params = new TreeMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Path data = Paths.get(System.getProperty("stubs.data", "stubs/data"));
    private JsonObject db;

    public Backend(int port) throws IOException {
        reset();
        AccountApi.register(this);
        HomeApi.register(this);
        ConsultApi.register(this);
        VisitApi.register(this);
        ActivityApi.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the seed data, uploads forgotten. */
    public synchronized void reset() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        uploads.clear();
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The first row of the table whose key has this value (compared as text), or null. */
    public JsonObject find(String table, String key, Object value) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public List<JsonObject> rows(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    public int nextId(String table) {
        int max = 0;
        for (JsonObject row : rows(table)) {
            max = Math.max(max, row.get("ID").getAsInt());
        }
        return max + 1;
    }

    /** Keeps an uploaded file and returns the server path that serves it. */
    public synchronized String store(byte[] bytes, String name) {
        String path = "/upload/" + (uploads.size() + 1) + "_" + name.replaceAll("[^\\w.]", "");
        uploads.put(path, bytes);
        return path;
    }

    /** A page of rows, pageindex counted from 1. */
    public static JsonArray page(List<JsonObject> rows, int pageindex, int size) {
        JsonArray out = new JsonArray();
        // A pageindex of 0 or below is read as page 1; for example, page 2 with size 5 starts at
        // row 5 and returns at most rows 5 to 9.
        for (int i = Math.max(pageindex - 1, 0) * size; i < rows.size() && out.size() < size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    public static JsonObject pick(JsonObject row, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            out.add(k, row.has(k) ? row.get(k) : JsonNull.INSTANCE);
        }
        return out;
    }

    public static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", msg);
        o.add("Data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        o.add("Data", JsonNull.INSTANCE);
        return o;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's rule: every parameter but sign, by name, name+value, lower-cased, after the key. */
    static boolean signed(Map<String, String> params) {
        // Names are joined in the TreeMap's case-sensitive order before lower-casing: B=Q and a=1
        // give KEY followed by "bqa1", and its MD5 hex must equal sign, in either case.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (!p.getKey().equals("sign") && !p.getKey().isEmpty()) {
                sb.append(p.getKey()).append(p.getValue());
            }
        }
        return md5(KEY + sb.toString().toLowerCase()).equalsIgnoreCase(params.get("sign") == null ? "" : params.get("sign"));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (!path.startsWith(PREFIX)) {
                byte[] file;
                synchronized (this) {
                    file = uploads.get(path);
                }
                Path name = Paths.get(path).getFileName();
                Path onDisk = data.resolve("files").resolve(name == null ? "" : name.toString());
                if (file == null && name != null && Files.isRegularFile(onDisk)) {
                    file = Files.readAllBytes(onDisk);
                }
                if (file == null) {
                    send(ex, 404, new byte[0], "text/plain");
                } else {
                    send(ex, 200, file, path.endsWith(".png") ? "image/png" : "application/octet-stream");
                }
                return;
            }
            Request r = new Request();
            parseForm(ex.getRequestURI().getRawQuery(), r);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r);
            }
            Endpoint endpoint = endpoints.get(path.substring(PREFIX.length()));
            JsonObject reply;
            if (endpoint == null) {
                send(ex, 404, new byte[0], "text/plain");
                return;
            } else if (!signed(r.params)) {
                System.err.println("backend: bad sign on " + path + " " + r.params);
                reply = fail("签名错误");
            } else {
                synchronized (this) {
                    reply = endpoint.handle(r);
                }
            }
            System.out.println("backend: " + path + " " + r.params.keySet() + " -> " + reply.get("status") + " " + reply.get("msg"));
            send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    private static void parseForm(String text, Request r) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            if (attribute(headers, "filename") != null) {
                r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        return i < 0 ? null : headers.substring(i + name.length() + 3, headers.indexOf('"', i + name.length() + 3));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend: listening on http://127.0.0.1:" + b.port()
                + "  (start the app with -Dapi.ip=http://127.0.0.1:" + b.port() + ")");
    }
}
