package stubserver;

import com.fennotro.AppConstants;
import com.fennotro.data.ServerSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server on this machine
 * that speaks the app's own envelope (see Envelope) and keeps its state in memory (Backend). Every
 * reply is computed from the request and that state. Endpoints are registered per feature area
 * (see Registry). Besides the encrypted POST endpoints it takes the providers' plain JSON callbacks
 * (Registry.callback) and answers plain GETs: "ip", the caller's address as text, in place of the
 * public IP look-up, and "files/<name>", the files Backend keeps.
 * Run alone: {@code main [port]} (default 8080, the app's default base URL). In-process (tests,
 * the start): {@link #startForApp()} before any app class loads.
 */
public final class StubServer {

    private static StubServer inProcess;

    /** The state; reset() starts it afresh (each test starts from the demo accounts and catalogue). */
    public volatile Backend backend = newBackend();
    public final Registry registry = new Registry();
    private final HttpServer http;
    private final ExecutorService executor;

    /** With forApp the base URL setting points here before the endpoints (and so ApiUrls) load. */
    private StubServer(int port, boolean forApp) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        if (forApp) {
            System.setProperty(ServerSettings.PROPERTY, baseUrl());
        }
        AuthEndpoints.register(registry);
        HomeEndpoints.register(registry);
        ProfileEndpoints.register(registry);
        BillPaymentEndpoints.register(registry);
        ReportEndpoints.register(registry);
        ShopEndpoints.register(registry);
        MemberEndpoints.register(registry);
        ServiceEndpoints.register(registry);
        MoneyTransferEndpoints.register(registry);
        DmtProviderEndpoints.register(registry);
        AccountEndpoints.register(registry);
        registry.resource("pages/", (rest, remoteAddress) -> AccountEndpoints.page(rest));
        AepsEndpoints.register(registry);
        WalletEndpoints.register(registry);
        RechargeEndpoints.register(registry);
        registry.resource(ServerSettings.ipLookupUrl(), (rest, remoteAddress) -> (remoteAddress + "\n").getBytes(StandardCharsets.UTF_8));
        registry.resource(AppConstants.IMAGE_BASE_URL, (rest, remoteAddress) -> {
            synchronized (backend) {
                return backend.files.get(rest);
            }
        });

        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, false);
        server.http.start();
        return server;
    }

    /**
     * The in-process server: started on a free port at the first call, which also points the app's
     * base URL setting (ServerSettings) at it; later calls return the same server, since the app
     * reads the setting once.
     */
    public static synchronized StubServer startForApp() throws IOException {
        if (inProcess == null) {
            inProcess = new StubServer(0, true);
            inProcess.http.start();
        }
        return inProcess;
    }

    /** A fresh state: the accounts of Backend, and each area's catalogue (operators, bills, promocodes ...). */
    static Backend newBackend() {
        Backend backend = new Backend();
        BillPaymentEndpoints.seed(backend);
        ShopEndpoints.seed(backend);
        MoneyTransferEndpoints.seed(backend);
        AepsEndpoints.seed(backend);
        HomeEndpoints.seed(backend);
        AccountEndpoints.seed(backend);
        RechargeEndpoints.seed(backend);
        MemberEndpoints.seed(backend);
        ServiceEndpoints.seed(backend);
        WalletEndpoints.seed(backend);
        HomeEndpoints.operatorIcons(backend);
        return backend;
    }

    /** Drops every change the app made: the state is as at the start. */
    public Backend reset() {
        backend = newBackend();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend at " + server.baseUrl() + " (demo login " + Backend.DEMO_MOBILE
                + " / " + Backend.DEMO_PASSWORD + ", PIN " + Backend.DEMO_PIN + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = Registry.path(exchange.getRequestURI().getRawPath());
            String remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestMethod().equals("GET")) {
                Registry.Resource resource = registry.resources.get(path);
                String rest = "";
                int slash = path.indexOf('/');
                if (resource == null && slash >= 0) {
                    resource = registry.resources.get(path.substring(0, slash + 1));
                    rest = path.substring(slash + 1);
                }
                byte[] content = resource == null ? null : resource.read(rest, remoteAddress);
                if (content != null) {
                    String contentType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(content));
                    exchange.getResponseHeaders().set("Content-Type", contentType == null ? "text/plain; charset=UTF-8" : contentType);
                }
                send(exchange, content == null ? 404 : 200, content == null ? new byte[0] : content);
                return;
            }
            Registry.Endpoint callback = registry.callbacks.get(path);
            if (callback != null) {
                Backend state = backend;
                String reply;
                synchronized (state) {
                    reply = callback.handle(new Call(path, new JSONObject(new String(body, StandardCharsets.UTF_8)), remoteAddress, state));
                }
                send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Registry.Entry entry = registry.endpoints.get(path);
            if (entry == null) {
                System.err.println("stub server: no endpoint for " + path);
                send(exchange, 404, new byte[0]);
                return;
            }
            String reply;
            Map<String, String> fields = new HashMap<>();
            Map<String, Call.Upload> files = new HashMap<>();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                Envelope.multipart(body, type.substring(type.indexOf("boundary=") + 9), fields, files);
            } else {
                fields = Envelope.form(body);
            }
            String data = fields.get("data") == null ? null : Envelope.decrypt(fields.get("data"));
            if (data == null || !Envelope.hash(data).equals(fields.get("hash"))) {
                reply = "10";
            } else {
                Backend state = backend;
                Call call = new Call(path, new JSONObject(data), remoteAddress, state);
                call.files.putAll(files);
                synchronized (state) {
                    reply = answer(entry, call);
                }
            }
            send(exchange, 200, Envelope.encrypt(reply).getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 200, Envelope.encrypt("9").getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static String answer(Registry.Entry entry, Call call) throws Exception {
        if (!call.param("securityToken").equals(AppConstants.securityToken)) {
            return "10";
        }
        String refused = entry.access == Registry.Access.OPEN ? null : refused(call, entry.access);
        return refused != null ? refused : entry.endpoint.handle(call);
    }

    /** Finds the caller's account (call.user) and checks the access: the app's code that refuses it, or null. */
    static String refused(Call call, Registry.Access access) {
        call.user = call.backend.byId(call.param("customer_id"));
        if (call.user == null) {
            return "-5";
        } else if (!call.user.active) {
            return "-12";
        } else if (!call.user.password.equals(call.param("password"))) {
            return "-11";
        } else if (access == Registry.Access.SESSION && !call.param("comman_token").equals(call.user.token)) {
            return "-10";
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] content) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
