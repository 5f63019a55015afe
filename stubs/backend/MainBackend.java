/*
 * Replacement backend for the main version's API server, which can't be had here: a small HTTP server
 * on 127.0.0.1 (the JDK's com.sun.net.httpserver), data kept in memory. It speaks the app's contract:
 * every call is a form-urlencoded POST answered with the envelope
 * {"code":..,"msg":..,"data":..} (success is code > 0, -2 means "log in again"); the session is a
 * cookie set by the login and register calls. The area modules (Routes classes in this package) add
 * their endpoints with route().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class MainBackend {

    /** One endpoint: returns the envelope's data (JSONObject, JSONArray, String, Number or null). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Thrown by a handler to answer {code, msg} without data. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its form fields and, when logged in, the caller's account. */
    public class Call {
        public final String path;
        public final Map<String, String> params;
        public final String session;
        String newSession;
        String msg = "";

        Call(String path, Map<String, String> params, String session) {
            this.path = path;
            this.params = params;
            this.session = session;
        }

        public String str(String name) {
            return params.get(name);
        }

        /** A required field: missing or empty answers code 0 with the given message. */
        public String need(String name, String msgIfMissing) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw new Fail(0, msgIfMissing);
            return v;
        }

        public int num(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        /** The logged-in account; none answers -2, which makes the app log out and open its login. */
        public JSONObject user() {
            JSONObject u = session == null ? null : sessions.get(session);
            if (u == null) throw new Fail(-2, "请先登录");
            return u;
        }

        public JSONObject userOrNull() {
            return session == null ? null : sessions.get(session);
        }

        /** Starts a session for this account (the response sets the cookie). */
        public void login(JSONObject account) {
            newSession = UUID.randomUUID().toString();
            sessions.put(newSession, account);
        }

        /** Ends the caller's session. */
        public void logout() {
            if (session != null) sessions.remove(session);
        }

        /** A toast text to send with a successful answer. */
        public void say(String text) {
            msg = text;
        }
    }

    public static final String COOKIE = "SID";

    private final Map<String, Handler> routes = new HashMap<>();
    /** path prefix (e.g. "files/") -> handler, for paths that carry an id (used when no exact route matches) */
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    /** in-memory tables of the area modules: name -> (row id -> row), rows in insertion order */
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    /** The base URL once started (with its trailing slash), for URLs the answers carry (files, pages). */
    public String baseUrl = "http://127.0.0.1/";
    /** session id -> account */
    final Map<String, JSONObject> sessions = new HashMap<>();
    /** mobile -> account; each account has at least mid, mobile, password (not sent), nick_name ... */
    public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** mobile -> the last SMS code sent to it */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Random random = new Random();
    private int nextId = 1000;
    private HttpServer server;

    public MainBackend() {
        route("app-version/check", c -> new JSONObject().put("versioncode", "315").put("versionname", "3.1.5")
                .put("content", "").put("url", "").put("force", "0"));
    }

    public synchronized int nextId() {
        return ++nextId;
    }

    /** Adds an endpoint; path without the leading slash, e.g. "v4/user/login". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Adds an endpoint for every path that starts with the prefix, e.g. "files/" (the handler reads call.path). */
    public void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    /** A table of this backend's data (made on first use): row id -> row, in insertion order. */
    public synchronized Map<String, JSONObject> table(String name) {
        Map<String, JSONObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new LinkedHashMap<>());
        return t;
    }

    /** Sends an SMS code to a mobile: the code is kept and printed to the log, as a gateway would deliver it. */
    public synchronized String sendCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000)); // the app's code fields take 4 digits
        smsCodes.put(mobile, code);
        System.out.println("[backend] SMS code for " + mobile + ": " + code);
        return code;
    }

    /** Checks (and on success uses up) an SMS code. */
    public synchronized boolean checkCode(String mobile, String code, boolean consume) {
        String want = smsCodes.get(mobile);
        boolean ok = want != null && want.equals(code);
        if (ok && consume) smsCodes.remove(mobile);
        return ok;
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one); returns the base URL with its trailing slash. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Requests being answered, and when the last one was (as a test waits for the app to settle). */
    public final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    public volatile long lastAnswered;

    private void serve(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastAnswered = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        String setCookie = null;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                params.putAll(Multipart.parse(ct, body).fields);
            } else {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            String session = cookie(ex.getRequestHeaders().getFirst("Cookie"));
            JSONObject envelope = new JSONObject();
            Handler h = routes.get(path);
            for (Map.Entry<String, Handler> e : prefixRoutes.entrySet())
                if (h == null && path.startsWith(e.getKey())) h = e.getValue();
            if (h instanceof RawHandler) {
                RawHandler.Reply reply = ((RawHandler) h).serve(ex, body, params);
                send(ex, reply.status, reply.type, reply.body, null);
                return;
            }
            Call call = new Call(path, params, session);
            if (h == null) {
                envelope.put("code", 0).put("msg", "未知接口: " + path);
            } else {
                try {
                    Object data;
                    synchronized (this) {
                        data = h.handle(call);
                    }
                    envelope.put("code", 1).put("msg", call.msg);
                    if (data != null) envelope.put("data", data);
                } catch (Fail f) {
                    envelope.put("code", f.code).put("msg", f.getMessage() == null ? "" : f.getMessage());
                }
            }
            if (call.newSession != null) setCookie = COOKIE + "=" + call.newSession + "; Path=/";
            out = envelope.toString().getBytes(StandardCharsets.UTF_8);
            send(ex, 200, type, out, setCookie);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** An endpoint that answers with its own bytes (uploads, files), not the envelope. */
    public interface RawHandler extends Handler {
        class Reply {
            public final int status;
            public final String type;
            public final byte[] body;

            public Reply(int status, String type, byte[] body) {
                this.status = status;
                this.type = type;
                this.body = body;
            }
        }

        Reply serve(HttpExchange ex, byte[] body, Map<String, String> params) throws Exception;

        @Override
        default Object handle(Call call) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out, String setCookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    public static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            m.put(k, v);
        }
        return m;
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(COOKIE + "=")) return p.substring(COOKIE.length() + 1);
        }
        return null;
    }

    /** A JSON array from a list of objects. */
    public static JSONArray array(Iterable<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.put(o);
        return a;
    }
}
