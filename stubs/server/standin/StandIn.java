package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the app's PHP backend, which cannot be had here. Plain HTTP on 127.0.0.1:80 (the
 * hosts of stubs/hosts point there); its state lives in memory, seeded from the files of
 * stubs/seed/ (each holds some tables), and every reply is computed from that state and the
 * request. Each module of the app registers its scripts and ops in its own class of this package.
 */
public class StandIn {
    /** A handler answers one script (and op) with the reply body. */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /** Query and form parameters of one request; a repeated key keeps its last value. */
    public static class Request {
        public final Map<String, String> params = new HashMap<String, String>();
        public final String path;

        Request(String path) {
            this.path = path;
        }

        public String get(String key) {
            return params.get(key);
        }

        public int getInt(String key) {
            return Integer.parseInt(params.get(key).trim());
        }
    }

    private static StandIn instance;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    /** Folders of files served as they are, by the URL folder that names them. */
    private final Map<String, File> folders = new HashMap<String, File>();
    private HttpServer http;
    /** Tables of the backend, by name: each a JSONArray of rows. */
    public JSONObject state;

    public static synchronized StandIn get() throws Exception {
        if (instance == null) {
            instance = new StandIn();
            instance.start();
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        get();
        System.out.println("Stand-in server on 127.0.0.1:80");
    }

    private StandIn() throws Exception {
        reset();
        Login.register(this);
        Asignacion.register(this);
        Formularios.register(this);
        Entregas.register(this);
        Estaciones.register(this);
        Plataforma.register(this);
        VCar.register(this);
    }

    /** Back to the seeded state. */
    public synchronized void reset() throws Exception {
        state = new JSONObject();
        for (File file : new File("stubs/seed").listFiles()) {
            JSONObject tables = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
                String name = names.next();
                state.put(name, tables.get(name));
            }
        }
    }

    public void on(String script, Handler handler) {
        handlers.put(script, handler);
    }

    public void on(String script, int op, Handler handler) {
        handlers.put(script + "?op=" + op, handler);
    }

    /** GET .../<urlFolder>/<name> answers the bytes of the file <dir>/<name> (e.g. images, maps). */
    public void serveFiles(String urlFolder, String dir) {
        folders.put(urlFolder, new File(dir));
    }

    private void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", this::serve);
        http.start();
    }

    private void serve(HttpExchange exchange) {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Request request = parse(exchange);
            String script = request.path.substring(request.path.lastIndexOf('/') + 1);
            Handler handler = handlers.get(script + "?op=" + request.get("op"));
            if (handler == null) {
                handler = handlers.get(script);
            }
            String[] segments = request.path.split("/");
            File folder = segments.length > 1 ? folders.get(segments[segments.length - 2]) : null;
            if (handler == null && folder != null && new File(folder, script).isFile()) {
                body = Files.readAllBytes(new File(folder, script).toPath());
                type = "application/octet-stream";
            } else if (handler == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                synchronized (this) {
                    body = handler.handle(request).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static Request parse(HttpExchange exchange) throws Exception {
        Request request = new Request(exchange.getRequestURI().getRawPath());
        addParams(request, exchange.getRequestURI().getRawQuery());
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        addParams(request, buf.toString(StandardCharsets.UTF_8.name()));
        return request;
    }

    private static void addParams(Request request, String query) throws Exception {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            request.params.put(key, value);
        }
    }

    /** Closes the open TCP tracking connections (port 5032), as the tracking server does when it goes down. */
    public void closeTracking() throws Exception {
        VCar.closeTracking();
    }

    /** A table of the state, created empty on first use. */
    public JSONArray table(String name) throws Exception {
        if (!state.has(name)) {
            state.put(name, new JSONArray());
        }
        return state.getJSONArray(name);
    }

    /** Writes the request's base64 image, decoded, as target/standin-uploads/<name>. */
    public static File saveUpload(Request request, String name) throws Exception {
        File file = new File("target/standin-uploads", name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Base64.getMimeDecoder().decode(request.get("base64")));
        return file;
    }

    /** Save reply of the savejsonss scripts. */
    public static String saved(boolean success, String msg) throws Exception {
        JSONObject r = new JSONObject().put("success", success ? "true" : "false").put("msg", msg);
        return new JSONObject().put("r", r).toString();
    }

    /** Download reply of traerjsonss: the rows under r. */
    public static String rows(JSONArray rows) throws Exception {
        return new JSONObject().put("r", rows).toString();
    }
}
