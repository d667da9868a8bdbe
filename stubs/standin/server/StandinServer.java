// Stand-in for the organisation's server (not part of the app): a small HTTPS server on 127.0.0.1 that answers the
// REST/JSON endpoints the app calls (see AppApi) from a JSON data file, keeps what the app posts in memory, and keeps
// a queue of push messages (Firebase data maps) that a test/start runner takes and hands to the app's push service.
//
// Start: java -cp <classes>:gson-2.8.9.jar standin.server.StandinServer --data sample-data.json --port 10000
// In-process: StandinServer s = StandinServer.start(file, 0); ... s.port(); s.push(map); s.takePushes(); s.stop();
// s.requests() lists "METHOD path" of each request; s.failing.put("v3/dm80pingPushed", 404) makes a path fail.
//
// The app builds its base URL as https://<host>:<port>/ (ConnectionConfiguration) and trusts only the platform's
// default trust store, so the server speaks HTTPS with a certificate for 127.0.0.1 that it makes at start with the
// JDK's keytool. A JVM that runs the app trusts it when its default trust store is trustStore() (password
// TRUST_PASSWORD): -Djavax.net.ssl.trustStore=... -Djavax.net.ssl.trustStorePassword=standin, or useAsJvmTrustStore().
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandinServer {

    public static final String TRUST_PASSWORD = "standin";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Data data;
    private final AppApi api;
    private final HttpsServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** One certificate per JVM: a JVM fixes its default trust at the first TLS connection. */
    private static File tlsDir;
    private final List<Map<String, String>> pushes = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    /** Paths (no leading '/') this server answers with an HTTP error code instead (404: an older server lacks them). */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        File file = null;
        int port = 10000;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--data")) file = new File(args[i + 1]);
            else if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        }
        if (file == null) {
            System.err.println("usage: StandinServer --data <file.json> [--port <n>]");
            System.exit(2);
        }
        StandinServer server = start(file, port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stand-in server: https://127.0.0.1:" + server.port() + "/");
        System.out.println("certificate: " + server.certificatePem() + "   trust store: " + server.trustStore()
                + " (password " + TRUST_PASSWORD + ")");
    }

    /** Loads the data file and serves it on 127.0.0.1:port (0 = any free port). */
    public static StandinServer start(File dataFile, int port) throws IOException {
        return new StandinServer(dataFile, port);
    }

    public StandinServer(File dataFile, int port) throws IOException {
        data = new Data(dataFile);
        api = new AppApi(data, this);
        synchronized (StandinServer.class) {
            if (tlsDir == null) {
                tlsDir = Files.createTempDirectory("standin-tls").toFile();
                tlsDir.deleteOnExit();
            }
        }
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(makeTls()));
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A PKCS12 trust store (password TRUST_PASSWORD) holding only this server's certificate. */
    public File trustStore() {
        return new File(tlsDir, "truststore.p12");
    }

    /** The server's certificate in PEM form (e.g. for curl --cacert). */
    public File certificatePem() {
        return new File(tlsDir, "server.pem");
    }

    /** Makes this server's certificate the JVM's default trust (for an app run in the same JVM). */
    public void useAsJvmTrustStore() {
        System.setProperty("javax.net.ssl.trustStore", trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** "METHOD path" of every request so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- push queue ----

    /** Queues a push data map for the app (key "message": Alarms, RevokeAlarm, ChatMassage, ...). */
    public void push(Map<String, String> dataMap) {
        synchronized (pushes) {
            pushes.add(new LinkedHashMap<>(dataMap));
        }
        System.out.println("stand-in push queued: " + dataMap);
    }

    /** Takes all pending push data maps, oldest first. */
    public List<Map<String, String>> takePushes() {
        synchronized (pushes) {
            List<Map<String, String>> taken = new ArrayList<>(pushes);
            pushes.clear();
            return taken;
        }
    }

    /** Adds an alarm (AlarmDto fields plus "department", "personId") and queues an Alarms push. */
    public JsonObject addAlarm(JsonObject alarm) {
        synchronized (data) {
            return api.addAlarm(alarm);
        }
    }

    // ---- HTTP ----

    /** One request: method, path without the leading '/', its segments, query, headers and JSON body. */
    static final class Req {
        final String method, path;
        final String[] segments;
        final Map<String, String> query = new HashMap<>();
        final Headers headers;
        final JsonElement body;
        String[] args = new String[0];
        Data.Session session;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            String raw = ex.getRequestURI().getRawPath();
            raw = raw.replaceAll("^/+", "").replaceAll("/+$", "");
            segments = raw.isEmpty() ? new String[0] : raw.split("/");
            for (int i = 0; i < segments.length; i++) segments[i] = decode(segments[i]);
            path = String.join("/", segments);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            headers = ex.getRequestHeaders();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement parsed;
            try {
                parsed = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            } catch (RuntimeException notJson) {
                parsed = new com.google.gson.JsonPrimitive(text);
            }
            body = parsed;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        JsonObject obj() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    /** An error answer: HTTP code plus a JSON body. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonObject body;

        Fail(int code, JsonObject body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }

        /** The app's ErrorResponse shape {statusCode, name, message} (tesrest.error.ErrorResponse). */
        Fail(int code, String name, String message) {
            this(code, error(code, name, message));
        }

        private static JsonObject error(int code, String name, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("statusCode", code);
            o.addProperty("name", name);
            o.addProperty("message", message);
            return o;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String answer, type = "application/json; charset=utf-8";
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Req req = new Req(ex);
            synchronized (requests) {
                requests.add(req.method + " " + req.path);
            }
            if (failing.containsKey(req.path)) throw new Fail(failing.get(req.path), "Unknown", "failing " + req.path);
            synchronized (data) { // answers are made and written out under the data lock
                JsonElement out = req.path.startsWith("standin/") ? admin(req) : api.answer(req);
                answer = out == null || out.isJsonNull() ? "{}" : GSON.toJson(out);
                if (out != null && out.isJsonPrimitive() && out.getAsString().startsWith("<html>")) { // a page
                    answer = out.getAsString();
                    type = "text/html; charset=utf-8";
                }
            }
        } catch (Fail f) {
            code = f.code;
            answer = GSON.toJson(f.body);
        } catch (Exception e) {
            code = 500;
            answer = GSON.toJson(new Fail(500, "Unknown", String.valueOf(e)).body);
            e.printStackTrace();
        }
        System.out.println("stand-in " + what + " -> " + code);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The runner's endpoints under /standin/ (no token; the server listens on 127.0.0.1 only). */
    private JsonElement admin(Req r) throws Fail {
        String[] s = r.segments;
        if (s.length == 2 && s[1].equals("push") && r.method.equals("POST")) {
            Map<String, String> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
                map.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            if (map.get("message") == null) throw new Fail(400, "BadRequest", "a push needs the key \"message\"");
            push(map);
            return GSON.toJsonTree(map);
        }
        if (s.length == 2 && s[1].equals("push") && r.method.equals("GET")) return GSON.toJsonTree(takePushes());
        if (s.length == 2 && s[1].equals("alarm") && r.method.equals("POST")) return addAlarm(r.obj());
        if (s.length == 4 && s[1].equals("alarm") && s[3].equals("revoke") && r.method.equals("POST")) {
            return api.revokeAlarm(s[2], Data.str(r.obj(), "takenBy"));
        }
        if (s.length == 2 && s[1].equals("chat") && r.method.equals("POST")) return api.storeChat(r.obj(), true);
        if (s.length == 2 && s[1].equals("posted") && r.method.equals("GET")) return data.posted;
        throw new Fail(404, "NotFound", "no stand-in endpoint " + r.method + " /" + r.path);
    }

    // ---- TLS ----

    /** A self-signed certificate for 127.0.0.1, made with the JDK's keytool, served through the default TLS provider
     * (inside Robolectric that is Conscrypt: there the JDK's own SunJSSE fails at class init on Conscrypt's EC parameters). */
    private SSLContext makeTls() throws IOException {
        char[] pw = TRUST_PASSWORD.toCharArray();
        File keyFile = new File(tlsDir, "server.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        try {
            if (!keyFile.exists()) {
                Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                        "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                        "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-keystore", keyFile.getPath(), "-storetype", "PKCS12",
                        "-storepass", TRUST_PASSWORD, "-keypass", TRUST_PASSWORD).redirectErrorStream(true).start();
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
                keyFile.deleteOnExit();
            }

            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = Files.newInputStream(keyFile.toPath())) {
                keys.load(in, pw);
            }
            java.security.cert.Certificate cert = keys.getCertificate("standin");
            KeyStore trust = KeyStore.getInstance("PKCS12", "SUN");
            trust.load(null, null);
            trust.setCertificateEntry("standin", cert);
            trustStore().deleteOnExit();
            certificatePem().deleteOnExit();
            try (OutputStream os = new FileOutputStream(trustStore())) {
                trust.store(os, pw);
            }
            String pem = "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
            Files.write(certificatePem().toPath(), pem.getBytes(StandardCharsets.US_ASCII));

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, pw);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot set up TLS: " + e, e);
        }
    }
}
