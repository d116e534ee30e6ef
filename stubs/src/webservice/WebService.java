// Stand-in for the cooperative's web service that the app calls (R.string.loginUrl): a plain JDK
// HTTP server on 127.0.0.1. Methods are served at /service/<Method> (POST form bodies or GET
// queries, "&&" allowed), member photos at the path that GetMemberImage returns, POST /reset
// reloads the seed and POST /down makes every method answer 503, as a failed server, until the
// next reset. Data and rules are in Store.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class WebService {
    private static final Store STORE = new Store();
    private static HttpServer server;
    private static volatile boolean down;

    private WebService() {
    }

    /** Starts the service and keeps running. Port: -Dservice.port (default 8089). */
    public static void main(String[] args) throws InterruptedException {
        start();
        if (server == null) {
            System.out.println("Port " + port() + " is already in use; is the service running already?");
            System.exit(1);
        }
        Store.Agent g = STORE.agents.values().iterator().next();
        System.out.println("Web service on http://127.0.0.1:" + port() + "/service/ (login " + g.user + " / " + g.pwd + ") ready");
        Thread.currentThread().join();
    }

    /** Starts the service in this process; does nothing when it already runs here or holds the port elsewhere. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        STORE.load();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 0);
            s.createContext("/", WebService::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "webservice");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon state from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            // Another copy of the service (another class loader or process) holds the port.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reloads the seed into the running service, whichever copy of this class started it. */
    public static synchronized void reset() {
        start();
        if (server != null) {
            STORE.load();
            down = false;
            return;
        }
        post("/reset");
    }

    /** Makes the running service answer every method with HTTP 503 until the next reset. */
    public static synchronized void down() {
        if (server != null) {
            down = true;
            return;
        }
        post("/down");
    }

    private static void post(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().close();
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException(path + " answered " + c.getResponseCode());
            }
            c.getInputStream().readAllBytes();
            c.disconnect();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int port() {
        return Integer.getInteger("service.port", 8089);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> fields = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), fields);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
            int code = 200;
            String type = "application/json";
            byte[] body;
            if (path.startsWith("/service/")) {
                String reply = down ? null : STORE.call(path.substring("/service/".length()), fields);
                if (down) {
                    code = 503;
                    reply = Store.pos("Error: Service unavailable");
                } else if (reply == null) {
                    code = 404;
                    reply = Store.pos("Error: No such method");
                }
                body = reply.getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/reset") && ex.getRequestMethod().equals("POST")) {
                STORE.load();
                down = false;
                body = Store.pos("Seed reloaded").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/down") && ex.getRequestMethod().equals("POST")) {
                down = true;
                body = Store.pos("Down").getBytes(StandardCharsets.UTF_8);
            } else {
                body = STORE.photo(path.substring(1));
                type = "image/png";
                if (body == null) {
                    code = 404;
                    type = "text/plain";
                    body = "Not found".getBytes(StandardCharsets.UTF_8);
                }
            }
            send(ex, code, type, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Store.pos("Error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form or query text: pairs split by "&" (empty pairs, as from "&&", are skipped), URL-decoded as UTF-8. */
    private static void parse(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
