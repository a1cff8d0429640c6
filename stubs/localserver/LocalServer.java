/*
 * Local replacement for the servers the app calls, which can't be had here. One HTTPS server on
 * 127.0.0.1:443 and one HTTP server on 127.0.0.1:80 answer every host the code names: at start it
 * writes the hosts file given to the JVM (-Djdk.net.hosts.file), mapping each host in
 * stubs/localserver/hosts to its address (the next loopback address while another JVM holds
 * 127.0.0.1). Its certificate is made at build time by build/server-keys.sh. It issues tokens, judges certificates, file MD5s and URLs against the lists
 * in stubs/localserver/, keeps the verdicts and click reports it is sent, answers the update request,
 * serves the virus definitions, the app-lock theme list and a download for the speed test.
 * Run alone: java -cp target/classes:<android-all jar, for org.json> localserver.LocalServer
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer implements HttpHandler {

    /** Folder of the server's data lists and files. */
    static final File DATA = new File(System.getProperty("localserver.data", "stubs/localserver"));
    /** Key store that build/server-keys.sh makes. */
    static final File KEYSTORE = new File(System.getProperty("localserver.keystore", "target/localserver/server.p12"));
    static final String TAV_PATH = "/invc/xfspeed/tavupdate/";

    private static LocalServer running;

    private final Properties settings = new Properties();
    /** Issued token to the device id it was issued for. */
    private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    /** Entries received per path: the verdict uploads and the click reports. */
    private final Map<String, List<String>> received = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        LocalServer server = new LocalServer();
        try (InputStream in = new FileInputStream(new File(DATA, "server.properties"))) {
            server.settings.load(in);
        }
        char[] password = "localserver".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // 127.0.0.1, or the next loopback address while another JVM on this machine holds it
        HttpsServer https;
        HttpServer http;
        for (int last = 1; ; last++) {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) last});
            https = null;
            try {
                https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                http = HttpServer.create(new InetSocketAddress(address, 80), 0);
                writeHosts(address.getHostAddress());
                break;
            } catch (BindException inUse) {
                if (https != null) {
                    https.stop(0);
                }
                if (last == 254) {
                    throw inUse;
                }
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", server);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "localserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        running = server;
    }

    /** Writes the hosts file given to the JVM: each host in stubs/localserver/hosts at this address. */
    private static void writeHosts(String address) throws IOException {
        String path = System.getProperty("jdk.net.hosts.file");
        if (path != null) {
            String hosts = new String(Files.readAllBytes(new File(DATA, "hosts").toPath()), StandardCharsets.UTF_8);
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), hosts.replace("127.0.0.1", address).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The entries received on a path ("/cloud/scan" verdicts, "/cloud/apps" clicks), oldest first. */
    public static List<String> received(String path) {
        synchronized (running.received) {
            List<String> list = running.received.get(path);
            return list == null ? new ArrayList<String>() : new ArrayList<>(list);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Local server on ports 443 (https) and 80 (http), hosts file: " + System.getProperty("jdk.net.hosts.file"));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
            if ((host + path).equals("api.scanservice.example/ai/token")) {
                send(ex, 200, "application/json", issueToken(form.get("GetToken")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("sites.google.com") || host.equals("play.google.com")) {
                byte[] body = new byte[Integer.parseInt(settings.getProperty("speedtest.bytes"))];
                new Random().nextBytes(body);
                send(ex, 200, "application/octet-stream", body);
            } else if (host.equals("glb.dldir2.qq.com") && path.startsWith(TAV_PATH)) {
                serveDefinition(ex, path.substring(TAV_PATH.length()));
            } else if (host.equals("api.applock.example") && path.startsWith("/theme/")) {
                serveTheme(ex, path.substring("/theme/".length()));
            } else if (!tokens.containsKey(cookieToken(ex))) {
                send(ex, 403, "text/plain", "unknown token".getBytes(StandardCharsets.UTF_8));
            } else {
                Object answer = answer(host + path, form);
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the POST requests that need a token. */
    private Object answer(String target, Map<String, String> form) throws Exception {
        switch (target) {
            case "api.scanservice.example/ai/cert": {
                // list=<cert md5>@<package>|... : the verdict of each known signing certificate
                Map<String, String> certs = readList("certs.txt");
                JSONObject out = new JSONObject();
                for (String key : entries(form.get("list"))) {
                    String verdict = certs.get(key.split("@")[0].toLowerCase());
                    if (verdict != null) {
                        out.put(key, verdict);
                    }
                }
                return out;
            }
            case "api.scanservice.example/ai/scan": {
                // list=<file md5>@<cert md5>@<package>|... : answer keyed by the lowercase file md5
                Map<String, String> files = readList("files.txt");
                JSONObject out = new JSONObject();
                for (String entry : entries(form.get("list"))) {
                    String md5 = entry.split("@")[0].toLowerCase();
                    if (files.containsKey(md5)) {
                        out.put(md5, files.get(md5));
                    }
                }
                return out;
            }
            case "api.service.example/cloud/scan":
            case "api.report-cloud.example/cloud/apps": {
                List<String> kept = entries(form.get("list"));
                synchronized (received) {
                    String path = target.substring(target.indexOf('/'));
                    if (!received.containsKey(path)) {
                        received.put(path, new ArrayList<String>());
                    }
                    received.get(path).addAll(kept);
                }
                return new JSONObject().put("status", 1).put("count", kept.size());
            }
            case "api.service.example/update": {
                // a message only when the posted version is older than the current one
                JSONObject data = new JSONObject(form.get("data"));
                boolean older = Integer.parseInt(data.getString("versioncode")) < Integer.parseInt(settings.getProperty("update.versioncode"));
                return new JSONObject().put("code", older ? "1" : "0")
                        .put("url", older ? settings.getProperty("update.url") : "")
                        .put("msg", older ? settings.getProperty("update.msg") : "");
            }
            case "api.urlcheck-service.example/web/scan": {
                // urls=<url-encoded base64 of the url>, url-encoded once more by the form
                String url = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(form.get("urls"), "UTF-8")), StandardCharsets.UTF_8);
                String host = URI.create(url.trim()).getHost();
                String verdict = host == null ? null : readList("urls.txt").get(host.toLowerCase().replaceFirst("^www\\.", ""));
                int result = "white".equals(verdict) ? 1 : "black".equals(verdict) ? 2 : 0;
                return new JSONObject().put("status", 1).put("data", new JSONArray().put(new JSONObject().put("result", result)));
            }
            default:
                return null;
        }
    }

    /**
     * Decodes the GetToken form as TokenManager encodes it: pairs (key byte, data byte ^ key byte),
     * the whole XORed with the key, the lowercase hex MD5 of the shared auth key.
     */
    private JSONObject issueToken(String getToken) throws Exception {
        JSONObject answer = new JSONObject().put("status", 0).put("info", "");
        byte[] key = md5Hex(settings.getProperty("token.authkey").getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.US_ASCII);
        byte[] in = getToken == null ? new byte[0] : getToken.getBytes(StandardCharsets.UTF_8);
        if (in.length == 0 || in.length % 2 != 0) {
            return answer;
        }
        byte[] plain = new byte[in.length / 2];
        for (int i = 0; i < plain.length; i++) {
            byte k = (byte) (in[2 * i] ^ key[(2 * i) % key.length]);
            if (k != key[i % key.length]) {
                return answer;
            }
            plain[i] = (byte) (in[2 * i + 1] ^ key[(2 * i + 1) % key.length] ^ k);
        }
        JSONObject auth = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, auth.getString("DeviceId"));
        return answer.put("status", 1).put("info", token);
    }

    /** Serves the definition files; virapk.json is built from tav/release.properties and the files' MD5s. */
    private void serveDefinition(HttpExchange ex, String name) throws Exception {
        File dir = new File(DATA, "tav");
        if (name.equals("virapk.json")) {
            Properties release = new Properties();
            try (InputStream in = new FileInputStream(new File(dir, "release.properties"))) {
                release.load(in);
            }
            String version = release.getProperty("version");
            JSONArray files = new JSONArray();
            for (String file : release.getProperty("updateFiles").split(",")) {
                files.put(new JSONObject().put("fileName", file).put("version", version)
                        .put("md5", md5Hex(Files.readAllBytes(new File(dir, file).toPath()))));
            }
            JSONObject json = new JSONObject().put("compatibleVer", Integer.parseInt(release.getProperty("compatibleVer")))
                    .put("version", version).put("updateFiles", files)
                    .put("libmd5", md5Hex(Files.readAllBytes(new File(dir, "virapk.def").toPath())));
            send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            serveFile(ex, new File(dir, name), "application/octet-stream");
        }
    }

    /** tlst: the theme list as XML, from themes.txt; other names: the preview images. */
    private void serveTheme(HttpExchange ex, String name) throws Exception {
        if (!name.equals("tlst")) {
            serveFile(ex, new File(new File(DATA, "themes"), name), "image/png");
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<themes>\n");
        for (Map.Entry<String, String> theme : readList("themes.txt").entrySet()) {
            xml.append("<theme><pg>").append(theme.getKey()).append("</pg><image>https://api.applock.example/theme/")
                    .append(theme.getValue()).append("</image></theme>\n");
        }
        send(ex, 200, "text/xml", xml.append("</themes>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, File file, String type) throws IOException {
        if (file.getName().startsWith(".") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    /** A list file: "# comment" lines, then "<key> <value>" lines, in file order. */
    private static Map<String, String> readList(String name) throws IOException {
        Map<String, String> map = new java.util.LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !line.startsWith("#")) {
                map.put(parts[0].toLowerCase(), parts[1]);
            }
        }
        return map;
    }

    private static List<String> entries(String list) {
        List<String> out = new ArrayList<>();
        for (String entry : (list == null ? "" : list).split("\\|")) {
            if (!entry.isEmpty()) {
                out.add(entry);
            }
        }
        return out;
    }

    private static String cookieToken(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("cookie");
        return cookie != null && cookie.startsWith("token=") ? cookie.substring("token=".length()) : "";
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String md5Hex(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
