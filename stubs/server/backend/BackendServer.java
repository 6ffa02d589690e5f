// Stand-in for the app's backend server: a JDK HttpServer on 127.0.0.1 that routes paths to endpoints.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telterix.CheersApp.bases.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    public final Store store = new Store();
    /** Every request received, in order. */
    public final List<Req> received = Collections.synchronizedList(new ArrayList<Req>());

    private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Starts a server on a free port with every endpoint class registered. */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        AccountEndpoints.register(s);
        HomeEndpoints.register(s);
        MeEndpoints.register(s);
        WebEndpoints.register(s);
        RealNameEndpoints.register(s);
        PartnerEndpoints.register(s);
        MyAccountEndpoints.register(s);
        JoinEndpoints.register(s);
        // Listening starts only after every route is in place, so no early request gets a 404 for
        // a registered path.
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        // Stops without waiting for open exchanges, then interrupts the pool's threads.
        pool.shutdownNow();
    }

    /** Points the app's base URLs at this server. */
    public void pointApp() {
        // The app's base URLs are static, so pointing a second server replaces the first one's
        // addresses.
        AppConfig.frontBaseUrl = base() + "/alliance-front/";
        AppConfig.agentBaseUrl = base() + "/agentmobile/";
        AppConfig.h5BaseUrl = base() + "/alliance-source/h5/";
        AppConfig.letouBaseUrl = base() + "/letou/";
        AppConfig.zeroCostBaseUrl = base() + "/zerocost/";
    }

    public void on(String path, Endpoint e) {
        // A later registration of the same normalized path replaces the earlier handler.
        routes.put(normalize(path), e);
    }

    static String normalize(String path) {
        // Applied on both registration and lookup, so "/agentmobile//recommender/login" finds the
        // route registered as "/agentmobile/recommender/login".
        return path.replaceAll("/{2,}", "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            // Routing uses the path only; the method matters just for the page fallback, and the
            // raw query is kept on Req.
            Req r = new Req(ex.getRequestMethod(), normalize(ex.getRequestURI().getPath()),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body.toByteArray());
            // Logged before routing, so requests to unknown paths and ones whose handler throws
            // are recorded too.
            received.add(r);
            Endpoint e = routes.get(r.path);
            if (e != null) {
                reply = e.handle(r);
            } else if ("GET".equals(r.method) && isPage(r.path)) {
                // the server's own web pages can't be had: a page address the app opens gets a plain page
                reply = PartnerEndpoints.html(r.path, "");
            } else {
                reply = new Reply(404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from reading or handling becomes a 500 whose body is the exception's
            // text.
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        // -1 sends "Content-Length: 0"; 0 would mean chunked
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** A page address: no file extension, or .html. */
    static boolean isPage(String path) {
        // "/h5/guide" and "/h5/" (empty last part) are pages, as is "/h5/index.html";
        // "/img/logo.png" is not.
        String last = path.substring(path.lastIndexOf('/') + 1);
        return !last.contains(".") || last.endsWith(".html");
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().base());
    }
}
