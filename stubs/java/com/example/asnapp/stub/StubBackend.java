// Stand-in for the app's backend, used by tests and the start command: a real HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver + Gson) that keeps all state in memory.
//
// Settings (system properties, read per request):
//   asn.stub.admins          comma list of admin usernames (default: none)
//   asn.stub.appVersionLink  app-update link for /appversionlink (empty/absent = no link)
// Data files (in the data dir, default stubs/data): appconfig.json, options.json, terms.txt, seed.json.
//
// Sessions: POST /login sets `sessionId` (Path=/); every call but the public ones needs it (else 401).
// Refusals are a non-2xx status with a short plain-text message.
package com.example.asnapp.stub;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;

public final class StubBackend {
    /** Calls allowed without a session. */
    static final Set<String> PUBLIC = Set.of("/login", "/sessionstatus", "/signout", "/newuserprofile",
            "/mobile/appconfig", "/skills", "/resources", "/knowledge", "/interests", "/termsofservice",
            "/appversionlink", "/ai/profile-suggestions");

    interface Route {
        Object run(Req r);
    }

    final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;

    /** Starts on a free port with the data in stubs/data (relative to the working directory). */
    public static StubBackend start() {
        return start(Path.of("stubs", "data"));
    }

    public static StubBackend start(Path dataDir) {
        try {
            return new StubBackend(dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubBackend(Path dataDir) throws IOException {
        store = new Store(dataDir);
        AccountRoutes.register(this);
        GroupRoutes.register(this);
        PostRoutes.register(this);
        SocialRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Runs the stand-in until the process is ended; prints its base URL. */
    public static void main(String[] args) throws InterruptedException {
        StubBackend b = args.length > 0 ? start(Path.of(args[0])) : start();
        System.out.println(b.baseUrl());
        Thread.currentThread().join();
    }

    void get(String path, Route r) {
        routes.put("GET " + path, r);
    }

    void post(String path, Route r) {
        routes.put("POST " + path, r);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8", text;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Route route = routes.get(ex.getRequestMethod().toUpperCase() + " " + path);
            if (route == null) {
                boolean known = routes.containsKey("GET " + path) || routes.containsKey("POST " + path);
                throw new Fail(known ? 405 : 404, known ? "Method not allowed." : "Not found.");
            }
            Req r = new Req(ex, store);
            synchronized (store) {
                String sid = r.cookie("sessionId");
                if (sid == null) sid = ex.getRequestHeaders().getFirst("Session-Id");
                Integer uid = sid == null ? null : store.sessions.get(sid);
                r.me = uid == null ? null : store.members.get(uid);
                Fail.unless(r.me != null || PUBLIC.contains(path), 401, "Not signed in.");
                text = Store.GSON.toJson(route.run(r));
            }
        } catch (Fail f) {
            code = f.code;
            text = f.getMessage();
            type = "text/plain; charset=utf-8";
        } catch (RuntimeException e) {
            code = 500;
            text = "Server error: " + e;
            type = "text/plain; charset=utf-8";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
