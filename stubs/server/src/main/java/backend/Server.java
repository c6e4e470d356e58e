/*
 * STAND-IN for the app's REST backend - NOT the real service.
 *
 * The app (com.beltara) talks to a business-services API: every call is a POST to
 * /business/services/<path> (apiutil/APIInterface.java, apiutil/ApiService.kt, the calendar module's
 * retrofit ApiInterface), with JSON bodies, multipart uploads, ?companyId=... and an
 * "Authorization: Bearer <accessToken>" header. This program replaces that backend on this machine
 * for running and testing the app: the JDK's own HTTP server (com.sun.net.httpserver), all data in
 * memory (an empty store at start), OTPs printed to the log the way an SMS gateway would deliver
 * them, and an MQTT client (Mqtt.java) that answers on the broker where the app expects the
 * backend to. It knows nothing of the real service beyond what the app's code shows.
 *
 * Frame: routes POST /business/services/<path> to handlers registered with Server.post(..);
 * parses JSON, form and multipart bodies; checks the bearer token; logs one line per request;
 * serves uploaded files at GET /files/<name>. Endpoints live in classes named *Endpoints in this
 * package (one per part of the app, e.g. AuthEndpoints); each has a static register() that the
 * server finds and calls at start. Shared data is in Store.
 *
 * Settings (environment): STUB_PORT (8085), STUB_FILES (uploads folder, target/files),
 * STUB_MQTT_URL (tcp://127.0.0.1:1883), STUB_MQTT_USER / STUB_MQTT_PASS (credentials handed to
 * the app and used by the server itself), STUB_PLAN_DAYS (length of a new team's plan in days;
 * unset: plans never end), STUB_USER_LIMIT (users a team may invite, 25), STUB_NEARBY_KM (radius
 * of the nearby-customers search, 10), STUB_TEAM_SETTINGS (a new team's settings as JSON, as its
 * admin would set them, e.g. {"attendanceMandatory":true}).
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;

public final class Server {
    public static final String PREFIX = "/business/services";
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    public static int port;
    /** This server's own URL as the app sees it, ending in "/". */
    public static String baseUrl;
    static Path filesDir;

    /** OPEN: no token needed (a valid one still identifies the caller). USER: a valid token is required. */
    public enum Auth { OPEN, USER }

    public interface Handler { Object handle(Req r) throws Exception; }

    record Route(Auth auth, Handler handler) {}

    static final Map<String, Route> routes = new ConcurrentHashMap<>();

    /** Registers POST /business/services + path. The first registration of a path wins. */
    public static void post(String path, Auth auth, Handler handler) {
        if (routes.putIfAbsent(path, new Route(auth, handler)) != null) log("duplicate endpoint ignored: " + path);
    }

    /** An error answer: the app reads {"message": ...} from the error body. */
    public static class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;
        public ApiError(int status, String message) { this(status, obj("message", message)); }
        public ApiError(int status, JsonObject body) { super(body.toString()); this.status = status; this.body = body; }
    }

    public static ApiError fail(String message) { return new ApiError(412, message); }

    /** A non-JSON answer. */
    public record Raw(int status, String contentType, byte[] data) {}

    public static class Part {
        public String name, filename, contentType;
        public byte[] data;
    }

    public static class Req {
        public final String path;
        public final Map<String, String> query;
        public final Headers headers;
        /** JSON body, or the form / multipart text fields as strings. Never null. */
        public JsonObject body = new JsonObject();
        /** Multipart parts that carried a file name, by part name. */
        public final Map<String, Part> files = new LinkedHashMap<>();
        /** The caller's session when the token is valid, else null. */
        public Store.Session session;

        Req(String path, Map<String, String> query, Headers headers) { this.path = path; this.query = query; this.headers = headers; }

        public String str(String key) { return str(body, key); }
        public boolean bool(String key) { JsonElement e = body.get(key); return e != null && !e.isJsonNull() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equalsIgnoreCase(e.getAsString())); }
        public JsonObject objOf(String key) { JsonElement e = body.get(key); return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
        public Store.User user() { return session == null ? null : Store.users.get(session.userId); }
        /** The company the session is in. */
        public String companyId() { return session == null ? query.getOrDefault("companyId", "") : session.companyId; }
        public Store.Company company() { return Store.companies.get(companyId()); }
        public Store.Member member() { return session == null ? null : Store.member(session.companyId, session.userId); }

        public static String str(JsonObject o, String key) {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    // ------------------------------------------------------------------ JSON helpers

    /** obj("a", 1, "b", "x") -> {"a":1,"b":"x"}; values go through Gson. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    public static JsonElement tree(Object v) { return v instanceof JsonElement e ? e : GSON.toJsonTree(v); }

    public static JsonArray arr(Collection<?> items) { JsonArray a = new JsonArray(); items.forEach(i -> a.add(tree(i))); return a; }

    public static String now() { return Instant.now().toString(); }

    /** The app reads "...Z" stamps as Indian time (DateUtil.convertGMTFormat and its other IST readers): the stamps it reads so are written so. */
    public static String istStamp(Instant t) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneId.of("Asia/Kolkata")).format(t);
    }

    public static synchronized void log(String line) { System.out.println(Instant.now() + " " + line); System.out.flush(); }

    // ------------------------------------------------------------------ files

    /** Stores an uploaded file and returns the URL that serves it back. */
    public static String saveFile(Part p) throws IOException {
        String base = p.filename == null || p.filename.isBlank() ? "file" : Paths.get(p.filename).getFileName().toString();
        String name = Store.newId() + "_" + base.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(filesDir.resolve(name), p.data);
        return baseUrl + "files/" + name;
    }

    // ------------------------------------------------------------------ HTTP

    public static void main(String[] args) throws Exception {
        port = Integer.parseInt(env("STUB_PORT", "8085"));
        baseUrl = "http://127.0.0.1:" + port + "/";
        filesDir = Files.createDirectories(Paths.get(env("STUB_FILES", "target/files")));
        registerEndpoints();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", Server::exchange);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        log("stand-in backend listening on " + baseUrl + " (" + routes.size() + " endpoints)");
        Mqtt.start();
    }

    static String env(String name, String def) { String v = System.getenv(name); return v == null || v.isEmpty() ? def : v; }

    /** Calls the static register() of every *Endpoints class in this package. */
    static void registerEndpoints() throws Exception {
        List<String> names = new ArrayList<>();
        Path loc = Paths.get(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        if (Files.isDirectory(loc)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(loc.resolve("backend"), "*Endpoints.class")) { ds.forEach(p -> names.add(p.getFileName().toString())); }
        } else {
            try (java.util.jar.JarFile jar = new java.util.jar.JarFile(loc.toFile())) {
                jar.stream().map(e -> e.getName()).filter(n -> n.matches("backend/[^/$]*Endpoints\\.class")).forEach(n -> names.add(n.substring(8)));
            }
        }
        Collections.sort(names);
        for (String n : names) Class.forName("backend." + n.replace(".class", "")).getMethod("register").invoke(null);
    }

    static void exchange(HttpExchange ex) {
        long t0 = System.nanoTime();
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int status = 500;
        String who = "-";
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            Object out;
            if ("GET".equals(method) && path.startsWith("/files/")) {
                Path f = filesDir.resolve(path.substring(7)).normalize();
                if (!f.startsWith(filesDir) || !Files.isRegularFile(f)) throw new ApiError(404, "File not found.");
                out = new Raw(200, Optional.ofNullable(Files.probeContentType(f)).orElse("application/octet-stream"), Files.readAllBytes(f));
            } else if (!"POST".equals(method) || !path.startsWith(PREFIX + "/")) {
                throw new ApiError(404, "Not found.");
            } else {
                String sub = path.substring(PREFIX.length());
                Route route = routes.get(sub.endsWith("/") && sub.length() > 1 ? sub.substring(0, sub.length() - 1) : sub);
                if (route == null) throw new ApiError(404, "No such endpoint: " + sub);
                Req r = new Req(sub, query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders());
                parseBody(r, ex.getRequestHeaders().getFirst("Content-Type"), in);
                synchronized (Store.LOCK) {
                    checkAuth(r, route.auth());
                    if (r.session != null) who = r.session.userId;
                    out = route.handler().handle(r);
                }
            }
            if (out instanceof Raw raw) { status = raw.status(); send(ex, status, raw.contentType(), raw.data()); }
            else { status = 200; send(ex, 200, "application/json; charset=utf-8", (out == null ? new JsonObject() : tree(out)).toString().getBytes(StandardCharsets.UTF_8)); }
        } catch (ApiError e) {
            status = e.status;
            sendQuietly(ex, status, e.body.toString());
        } catch (Exception e) {
            e.printStackTrace(System.out);
            sendQuietly(ex, 500, obj("message", "Sorry, Something went wrong.").toString());
        } finally {
            log(method + " " + path + " " + status + " " + (System.nanoTime() - t0) / 1_000_000 + "ms user=" + who);
            ex.close();
        }
    }

    /** Wrong or missing token on a USER endpoint: 401 with the message that Util.logout checks. */
    static void checkAuth(Req r, Auth auth) {
        String h = Optional.ofNullable(r.headers.getFirst("Authorization")).orElse("").trim();
        String token = h.regionMatches(true, 0, "Bearer", 0, 6) ? h.substring(6).trim() : h;
        Store.Session s = token.isEmpty() || token.equals("null") ? null : Store.sessions.get(token);
        if (s != null && s.active) { r.session = s; return; }
        if (auth == Auth.USER) throw new ApiError(401, s == null ? Store.MSG_UNAUTHORIZED : Store.MSG_SESSION_EXPIRED);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return q;
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static void parseBody(Req r, String contentType, byte[] in) {
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/")) { parseMultipart(r, contentType, in); return; }
        String text = new String(in, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return;
        if (ct.startsWith("application/x-www-form-urlencoded")) { query(text).forEach(r.body::addProperty); return; }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) r.body = e.getAsJsonObject(); else r.body.add("data", e);
        } catch (JsonParseException e) { throw new ApiError(412, "Invalid request"); }
    }

    /** multipart/form-data: parts with a filename go to r.files, the others to r.body as text. */
    static void parseMultipart(Req r, String contentType, byte[] in) {
        String boundary = null;
        for (String p : contentType.split(";")) if (p.trim().toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.trim().substring(9).replace("\"", "");
        if (boundary == null) throw new ApiError(412, "Invalid request");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(in, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < in.length && in[start] == '-' && in[start + 1] == '-') break;   // closing delimiter
            start += 2;                                                                       // CRLF after the delimiter
            int next = indexOf(in, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            Part part = new Part();
            for (String line : new String(in, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-type:")) part.contentType = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.filename = param(line, "filename");
                }
            }
            part.data = Arrays.copyOfRange(in, headEnd + 4, Math.max(headEnd + 4, next - 2));     // drop the CRLF before the next delimiter
            if (part.name != null) {
                if (part.filename != null) r.files.put(part.name, part);
                else r.body.addProperty(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String param(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    static void sendQuietly(HttpExchange ex, int status, String json) {
        try { send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
    }
}
