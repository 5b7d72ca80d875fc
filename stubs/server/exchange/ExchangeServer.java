// Stand-in for the app's exchange server (the real one can't be had): its HTTP API, pages and socket.
package exchange;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Serves the exchange over HTTP (com.sun.net.httpserver) and socket.io (netty-socketio).
 * Settings are system properties: exchange.host (127.0.0.1), exchange.http.port and
 * exchange.socket.port (else the ports of -Dvelvaria.server, else 8089 and 8090), and the rates
 * and fees read by {@link Exchange}.
 */
public class ExchangeServer {
    private final Exchange exchange = new Exchange();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SocketIOServer socket;

    private ExchangeServer(String host, int httpPort, int socketPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Throwable t) {
                    send(ex, 500, "text/plain; charset=utf-8", ("Server error: " + t).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        Configuration c = new Configuration();
        c.setHostname(host);
        c.setPort(socketPort);
        c.getSocketConfig().setReuseAddress(true);
        socket = new SocketIOServer(c);
        socket.addEventListener("send_request", Object.class, new DataListener<Object>() {
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                String method = String.valueOf(field(data, "method"));
                Map<String, Object> reply = "get_dashboard_data".equals(method)
                        ? exchange.dashboard(String.valueOf(field(data, "user_id")))
                        : Exchange.m("type", method, "status", "false", "message", "Unknown method: " + method);
                client.sendEvent("response", reply);
            }
        });
    }

    /** Starts both servers on 127.0.0.1 (or exchange.host); throws if a port is taken. */
    public static ExchangeServer start(int httpPort, int socketPort) throws IOException {
        ExchangeServer s = new ExchangeServer(System.getProperty("exchange.host", "127.0.0.1"), httpPort, socketPort);
        s.http.start();
        try {
            s.socket.start();
        } catch (RuntimeException e) {
            s.http.stop(0);
            s.pool.shutdownNow();
            throw e;
        }
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        socket.stop();
    }

    public static void main(String[] args) throws Exception {
        final ExchangeServer s = start(httpPort(), socketPort());
        System.out.println("Exchange stand-in: HTTP on port " + httpPort() + ", socket.io on port " + socketPort());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                s.stop();
            }
        });
        Thread.currentThread().join();
    }

    static int httpPort() {
        return port("exchange.http.port", 0, 8089);
    }

    static int socketPort() {
        return port("exchange.socket.port", 1, 8090);
    }

    /** The setting, else the port of the part-th address of -Dvelvaria.server, else def. */
    static int port(String key, int part, int def) {
        String v = System.getProperty(key);
        if (v != null) return Integer.parseInt(v.trim());
        String[] server = System.getProperty("velvaria.server", "").split(",");
        try {
            int p = new URI(server[part].trim()).getPort();
            return p > 0 ? p : def;
        } catch (Exception e) {
            return def;
        }
    }

    /** A field of the socket's data: a Map (JSON object) or a JSON text. */
    static Object field(Object data, String key) {
        if (data instanceof Map) return ((Map<?, ?>) data).get(key);
        try {
            return new JSONObject(String.valueOf(data)).opt(key);
        } catch (Exception e) {
            return null;
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/exchange/v1/")) {
            Map<String, Object> reply;
            if (!"POST".equals(ex.getRequestMethod())) {
                reply = Exchange.reply("false", "Use POST with a form-encoded body");
            } else {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                p.putAll(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
                reply = exchange.call(path.substring("/exchange/v1/".length()), p, "http://" + host);
            }
            send(ex, 200, "application/json; charset=utf-8", new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = null;
        if (path.startsWith("/exchange/resources/kyc/")) {
            String name = path.substring("/exchange/resources/kyc/".length());
            byte[] bytes = exchange.file(name);
            if (bytes != null) {
                send(ex, 200, name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png", bytes);
                return;
            }
        } else if (path.equals("/terms_condition.php")) {
            html = Exchange.page("Terms and conditions", "<p>This is a stand-in exchange for testing. Balances, orders "
                    + "and transfers exist only in its memory and end when it stops. No real money or BTC moves.</p>");
        } else if (path.equals("/privacy_policy.php")) {
            html = Exchange.page("Privacy policy", "<p>The stand-in keeps what you send it (profile, KYC documents, "
                    + "bank details) in memory only, shows it to nobody else, and forgets it when it stops.</p>");
        } else if (path.startsWith("/oxy_exchange/cron/exchange/")) {
            html = exchange.oxyPage(path.substring("/oxy_exchange/cron/exchange/".length()));
        } else if (path.startsWith("/tx/")) {
            html = exchange.txPage(path.substring("/tx/".length()));
        }
        if (html == null) {
            send(ex, 404, "text/html; charset=utf-8", Exchange.page("Not found", "<p>" + Exchange.esc(path) + "</p>")
                    .getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (body == null) return p;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                p.put(k, v); // a stray % is kept as it came
            }
        }
        return p;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
