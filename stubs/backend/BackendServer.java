/*
 * Stand-in for the platform's REST backend, which can't be had here: a small HTTP server on this
 * machine that serves the endpoints the app's Retrofit services call, from the data file
 * stubs/backend/data.json, keeping what the app creates, changes and deletes in memory.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** A request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> pathParams;
        public final Map<String, List<String>> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, String> pathParams, Map<String, List<String>> query,
                Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.pathParams = pathParams;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String path(String name) {
            return pathParams.get(name);
        }

        /** The first value of a query parameter, or null. */
        public String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** The first value of a header, matched without case, or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        /** The form fields of an application/x-www-form-urlencoded body. */
        public Map<String, List<String>> form() {
            return parseQuery(body);
        }

        /** The first value of a form field, or null. */
        public String field(String name) {
            List<String> values = form().get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(body, type);
        }
    }

    /** A status and a JSON body, or an image. */
    public static final class Response {
        public final int status;
        public final String body;
        /** An image's bytes (sent instead of body), or null. */
        public final byte[] png;

        private Response(int status, String body, byte[] png) {
            this.status = status;
            this.body = body;
            this.png = png;
        }

        public static Response png(byte[] png) {
            return new Response(200, "", png);
        }

        public static Response json(Object body) {
            return status(200, body);
        }

        public static Response status(int status, Object body) {
            return new Response(status, body == null ? "" : body instanceof String ? (String) body : GSON.toJson(body), null);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    /** The data file's content; handlers change it in place, under its lock. */
    public final JsonObject data;
    /** Every request served, oldest first, as "METHOD path?query". */
    public final List<String> requests = new ArrayList<>();

    private BackendServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) serving the given data file. */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer backend = new BackendServer(http, data);
        Routes.register(backend);
        http.createContext("/", backend::serve);
        http.start();
        return backend;
    }

    /** Starts a server on the given port with stubs/backend/data.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port, Paths.get("stubs/backend/data.json"));
        System.out.println("backend stand-in at " + backend.url());
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves method and path, where path may hold {name} parts, by the handler. */
    public void route(String method, String path, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            regex.append(Pattern.quote(path.substring(last, matcher.start()))).append("([^/]+)");
            names.add(matcher.group(1));
            last = matcher.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile("/*" + regex + "/*"), names, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String method = exchange.getRequestMethod();
        synchronized (requests) {
            requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        Response response = Response.status(404, error(404, "no such endpoint"));
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                Map<String, String> params = new HashMap<>();
                for (int i = 0; i < route.names.size(); i++) {
                    params.put(route.names.get(i), decode(matcher.group(i + 1)));
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Request request = new Request(method, path, params, parseQuery(rawQuery),
                        exchange.getRequestHeaders(), body);
                try {
                    synchronized (data) {
                        response = route.handler.handle(request);
                    }
                } catch (Exception e) {
                    response = Response.status(500, error(500, String.valueOf(e)));
                }
                break;
            }
        }
        byte[] bytes = response.png != null ? response.png : response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.png != null ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** The error body the clients map: err (a code) and exterr (a text). */
    public static Map<String, Object> error(int code, String text) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("err", code);
        body.put("exterr", text);
        return body;
    }

    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            query.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
