/*
 * Stand-in for the app's server (not part of the app): a small HTTP server on a loopback port,
 * built on the JDK's com.sun.net.httpserver, that answers the endpoints the app's jobs call with
 * real logic over data.json beside it and users, tokens, codes and favourites kept in memory.
 *
 * Requests: a form (or multipart) POST of the parameter map that RequestParams builds. The server
 * checks what the app signs and decodes what it encrypts, through the same DemoTool:
 * - X-APPID must be the app's id, X-OS "2".
 * - Service auth (X-AT = DemoTool.socialESivir()): X-NO "-1", no X-AS, X-DT plain JSON.
 * - Common auth (X-AT = DemoTool.socialEMissFortune()): X-AS must be the secret signature
 *   socialESona([app secret, X-NO, socialEVayne(), X-TS, X-APPID, X-UID, X-VER, "2", X-MK]); with
 *   X-CT = DemoTool.socialEAshe() X-DT is the URL-encoded socialECaitlyn(key, json), key being the
 *   token signature socialESona([X-TK, X-NO, socialEQuinn(), X-TS, X-APPID, X-UID, X-VER, "2", X-MK]).
 * - Endpoints other than /data/setToken want an X-TK that this server issued.
 *
 * Answers: HTTP 200 with one JSON object, {"status": 1, "msg": "ok", "data": payload} when done,
 * {"status": 0, "msg": why, "data": null} when refused (or the app's own code for why in place of
 * 0, e.g. 1110 for a wrong password). For a request whose X-DT came encrypted,
 * "data" is a string: the payload's JSON encrypted with socialECaitlyn under the request's own
 * token signature; otherwise it is the payload itself. An unknown path answers HTTP 404.
 *
 * Each part of the app adds its endpoints in a handler class of its own (see InitHandler).
 */
package appserver;

import com.android.awsomedemo.DemoTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {
    /** The app's id, as X-APPID carries it. */
    public static final String APP_ID = "1549966556";

    /** An endpoint: the payload of its answer, or a Refusal. */
    public interface Endpoint {
        Object answer(Call call) throws Refusal, JSONException;
    }

    /** The server refuses the request; the message says why, the status (0 or a code) what. */
    public static final class Refusal extends Exception {
        final int status;

        public Refusal(String message) {
            this(0, message);
        }

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The server's data file: company, settings and courses. */
    public final JSONObject data;
    /** Tokens issued by setToken, with the device token each was issued for. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Users by id. */
    public final Map<Integer, JSONObject> users = new ConcurrentHashMap<>();
    public final AtomicInteger nextUserId = new AtomicInteger(1000);
    /** Accounts, SMS codes and WeChat grants (LoginHandler). */
    public LoginHandler login;

    private final String appSecret;
    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    private AppServer(String appSecret, JSONObject data) throws IOException {
        this.appSecret = appSecret;
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(threads);
        http.createContext("/", this::serve);
    }

    /** Starts the server with the handlers of all parts, for an app whose secret is given. */
    public static AppServer start(String appSecret) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File("stubs/appserver/data.json").toPath()), StandardCharsets.UTF_8);
        AppServer server = new AppServer(appSecret, new JSONObject(text));
        InitHandler.register(server);
        server.login = LoginHandler.register(server);
        CourseHandler.register(server);
        CardHandler.register(server);
        LessonHandler.register(server);
        server.http.start();
        return server;
    }

    /** The course of the data file with this id. */
    public JSONObject course(int id) throws Refusal, JSONException {
        JSONArray courses = data.getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            if (courses.getJSONObject(i).getInt("id") == id) {
                return courses.getJSONObject(i);
            }
        }
        throw new Refusal("no such course");
    }

    public void handle(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Pages under a path prefix that answer plain HTTP (not the app's signed calls). */
    public void handlePage(String prefix, HttpHandler handler) {
        http.createContext(prefix, handler);
    }

    /** Host and port, as the app's api_domain setting takes them. */
    public String domain() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            if (endpoint == null) {
                send(exchange, 404, "no such endpoint");
                return;
            }
            Call call = new Call(this, readForm(exchange));
            JSONObject answer = new JSONObject();
            try {
                call.check();
                Object payload = endpoint.answer(call);
                answer.put("status", 1).put("msg", "ok")
                        .put("data", call.encrypted() ? DemoTool.socialECaitlyn(call.key(), String.valueOf(payload)) : payload);
            } catch (Refusal refusal) {
                answer.put("status", refusal.status).put("msg", refusal.getMessage()).put("data", JSONObject.NULL);
            }
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data; boundary=")) {
            // The text parts; files are not read.
            String boundary = "--" + type.substring(type.indexOf('=') + 1);
            for (String part : body.toString("UTF-8").split(Pattern.quote(boundary))) {
                Matcher m = Pattern.compile("^\\r\\nContent-Disposition: form-data; name=\"([^\"]*)\"\\r\\n\\r\\n(.*)\\r\\n$", Pattern.DOTALL).matcher(part);
                if (m.matches()) {
                    form.put(m.group(1), m.group(2));
                }
            }
        } else {
            parseForm(body.toString("UTF-8"), form);
        }
        return form;
    }

    static void parseForm(String text, Map<String, String> form) throws IOException {
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** One request: its parameters, checked signature and decoded body. */
    public static final class Call {
        public final AppServer server;
        public final Map<String, String> params;
        /** The decoded X-DT. */
        public JSONObject body;

        Call(AppServer server, Map<String, String> params) {
            this.server = server;
            this.params = params;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        boolean encrypted() {
            return DemoTool.socialEAshe().equals(get("X-CT"));
        }

        String key() {
            return DemoTool.socialESona(new String[]{get("X-TK"), get("X-NO"), DemoTool.socialEQuinn(), get("X-TS"),
                    get("X-APPID"), get("X-UID"), get("X-VER"), "2", get("X-MK")});
        }

        void check() throws Refusal {
            if (!APP_ID.equals(get("X-APPID")) || !"2".equals(get("X-OS"))) {
                throw new Refusal("unknown app");
            }
            String auth = get("X-AT");
            if (DemoTool.socialESivir().equals(auth)) {
                if (!"-1".equals(get("X-NO")) || !get("X-AS").isEmpty() || encrypted()) {
                    throw new Refusal("bad service request");
                }
            } else if (DemoTool.socialEMissFortune().equals(auth)) {
                String signature = DemoTool.socialESona(new String[]{server.appSecret, get("X-NO"), DemoTool.socialEVayne(),
                        get("X-TS"), get("X-APPID"), get("X-UID"), get("X-VER"), "2", get("X-MK")});
                if (!signature.equals(get("X-AS"))) {
                    throw new Refusal("bad signature");
                }
            } else {
                throw new Refusal("unknown auth type");
            }
            try {
                String dt = get("X-DT");
                body = new JSONObject(encrypted() ? DemoTool.decrypt(key(), URLDecoder.decode(dt, "UTF-8")) : dt);
            } catch (Exception e) {
                throw new Refusal("unreadable data");
            }
        }

        /** Wants a token that this server issued. */
        public void requireToken() throws Refusal {
            if (!server.tokens.containsKey(get("X-TK"))) {
                throw new Refusal("unknown token");
            }
        }

        /** The user that X-UID names, who must exist. */
        public JSONObject requireUser() throws Refusal {
            requireToken();
            JSONObject user;
            try {
                user = server.users.get(Integer.parseInt(get("X-UID")));
            } catch (NumberFormatException e) {
                user = null;
            }
            if (user == null) {
                throw new Refusal("unknown user");
            }
            return user;
        }
    }
}
