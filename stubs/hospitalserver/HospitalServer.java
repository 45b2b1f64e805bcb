/*
 * The backend replacement: a small working stand-in for the hospital server that the app talks to
 * (the real one cannot be had). It listens on 127.0.0.1 only, keeps its state in memory, seeded from
 * seed.json beside this file, and does the work of every endpoint from its params.
 *
 * Wire protocol (as net.BaseRequest speaks it): POST, form-encoded or multipart, with appId=android,
 * time (epoch seconds), token = md5("android" + time + "hospitalandroid") and sessionId. The answer is
 * the JSON {result, code, error, data, sessionId}. Pages under /html/ and files under /images/ are
 * served by GET.
 *
 * Start alone:  mvn -q compile exec:java -Dexec.mainClass=hospitalserver.HospitalServer [-Dexec.args=PORT]
 */
package hospitalserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class HospitalServer {

    public static final int DEFAULT_PORT = 18089;
    static final Logger LOG = Logger.getLogger("hospitalserver");

    /** an endpoint: returns the answer's data, or throws ApiError for a refused request */
    public interface Api {
        JsonElement handle(Call call) throws ApiError;
    }

    /** a page or file under /html/ or /images/: returns the body, or null for 404 */
    interface Page {
        byte[] render(Call call) throws ApiError;
    }

    public static class ApiError extends Exception {
        final String code;
        /** what the app reads with some refusals (the existing record it may go on with) */
        final JsonElement data;

        public ApiError(String code, String message) {
            this(code, message, null);
        }

        public ApiError(String code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    public final Store store;
    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();

    private HospitalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        store = new Store(baseUrl);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        Endpoints.register(this);
    }

    public static HospitalServer start(int port) throws IOException {
        HospitalServer hospitalServer = new HospitalServer(port);
        hospitalServer.server.start();
        LOG.info("hospital server at " + hospitalServer.baseUrl);
        return hospitalServer;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    void api(String path, Api api) {
        apis.put(path, api);
    }

    void page(String path, Page page) {
        pages.put(path, page);
    }

    static String token(String time) {
        return md5("android" + time + "hospitalandroid");
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Call call = new Call(this, exchange);
            Api api = apis.get(path);
            if (api != null) {
                send(exchange, 200, "application/json; charset=utf-8", answer(call, api).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Page page = pages.get(path);
            if (page == null && path.startsWith("/images/")) {
                page = pages.get("/images/");
            }
            byte[] body = page == null ? null : render(page, call);
            if (body == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(path), body);
            }
        } catch (RuntimeException e) {
            LOG.warning(e.toString());
            send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] render(Page page, Call call) {
        try {
            return page.render(call);
        } catch (ApiError e) {
            return ("<html><body><p>" + e.getMessage() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
    }

    private String answer(Call call, Api api) {
        JsonObject answer = new JsonObject();
        try {
            if (!"android".equals(call.param("appId")) || !token(call.param("time")).equals(call.param("token"))) {
                throw new ApiError("tokenError", "请求签名错误");
            }
            JsonElement data;
            synchronized (store) {
                call.session = store.session(call.param("sessionId"));
                data = api.handle(call);
            }
            answer.addProperty("result", true);
            answer.addProperty("code", "");
            answer.addProperty("error", "");
            answer.add("data", store.external(data));
        } catch (ApiError e) {
            answer.addProperty("result", false);
            answer.addProperty("code", e.code);
            answer.addProperty("error", e.getMessage());
            answer.add("data", store.external(e.data));
        }
        if (call.session != null) {
            answer.addProperty("sessionId", call.session.id);
        }
        String json = new Gson().toJson(answer);
        LOG.fine(call.path + " -> " + json);
        return json;
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (path.endsWith(".css")) {
            return "text/css; charset=utf-8";
        }
        return "text/html; charset=utf-8";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** one request: its form or multipart params, its uploaded files, and the account of its session */
    public static class Call {
        final HospitalServer server;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Store.Session session;

        Call(HospitalServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** the param, "" when absent */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** the param, refused with message when empty */
        public String required(String name, String message) throws ApiError {
            String value = param(name);
            if (value.isEmpty()) {
                throw new ApiError("paramError", message);
            }
            return value;
        }

        /** the logged-in account, refused when the session is unknown */
        public JsonObject account() throws ApiError {
            JsonObject account = server.store.accountOfSession(session);
            if (account == null) {
                throw new ApiError("noLogin", "请先登录");
            }
            return account;
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(param("p")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        int pageSize() {
            try {
                return Math.max(1, Integer.parseInt(param("pageSize")));
            } catch (NumberFormatException e) {
                return 10;
            }
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                String name = between(headers, "name=\"", "\"");
                if (name == null) {
                    continue;
                }
                if (headers.contains("filename=\"")) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String between(String text, String start, String end) {
            int i = text.indexOf(start);
            if (i < 0) {
                return null;
            }
            int j = text.indexOf(end, i + start.length());
            return j < 0 ? null : text.substring(i + start.length(), j);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
    }
}
