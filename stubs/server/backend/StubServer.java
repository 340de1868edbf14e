// Part of the replacement for the app's backend, which cannot be had: HTTP and HTTPS for all six hosts (and WeChat's sign-in API, WeChatSignIn), on the address stubs/hosts gives them.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String ADDRESS = address();
    private static final char[] PASSWORD = "stubpass".toCharArray();
    private static StubServer instance;
    private Backend backend;
    private HttpServer http;
    private HttpsServer https;

    /** The address stubs/hosts (the JVM's hosts file) gives the app's server names. */
    private static String address() {
        try {
            return InetAddress.getByName("api.example").getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.7";
        }
    }

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return instance;
    }

    private StubServer() throws Exception {
        try {
            http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        } catch (BindException e) {
            // Another class loader of this JVM (a second Robolectric sandbox) already serves: talk to it over HTTP.
            System.out.println("[stub] " + ADDRESS + ":80 is taken, using the server already there");
            return;
        }
        backend = new Backend(new JSONObject(new String(read(open("seed.json")), StandardCharsets.UTF_8)));
        https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        ks.load(open("stub.p12"), PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        // The first TLS provider: under Robolectric that is Conscrypt, whose EC parameters break the JDK's own TLS.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
        System.out.println("[stub] backend on http://" + ADDRESS + " and https://" + ADDRESS);
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
        }
        synchronized (StubServer.class) {
            instance = null;
        }
    }

    /** The last SMS code sent to that phone (the replacement stands in for the user's phone). */
    public String lastCode(String phone) {
        return backend != null ? backend.lastCode(phone) : get("/stub/sms?phone=" + phone);
    }

    /** The machine of that order reports that its run is over. */
    public void finishDevice(int orderId) {
        if (backend != null) {
            synchronized (backend) {
                try {
                    backend.finishDevice(orderId);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        } else {
            get("/stub/finish?order_id=" + orderId);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    private static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + ADDRESS + path).openConnection();
            return c.getResponseCode() == 200 ? new String(read(c.getInputStream()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        return in != null ? in : new FileInputStream("stubs/server/backend/" + name);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** Reads the text parts into p and returns the bytes of the file part, if any. */
    private static byte[] parseMultipart(byte[] body, String type, Map<String, String> p) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] file = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String head = part.substring(0, i), content = part.substring(i + 4, Math.max(i + 4, part.length() - 2));
            int n = head.indexOf("name=\"") + 6;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) file = bytes;
            else p.put(head.substring(n, head.indexOf('"', n)), new String(bytes, StandardCharsets.UTF_8));
        }
        return file;
    }

    /** A solid square PNG whose colour follows the name, dark enough to show on white, for image URLs of the seed data. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x202020 + (name.hashCode() & 0x7F7F7F);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        if (type != null && type.startsWith("multipart/")) file = parseMultipart(body, type, p);
        else if (type != null && type.startsWith("application/octet-stream")) file = body;
        else parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
        String lower = path.toLowerCase();
        if (lower.startsWith("/img/")) {
            String name = path.substring(5);
            byte[] img;
            synchronized (backend) {
                img = backend.uploads.get(name);
            }
            send(ex, 200, "image/png", img != null ? img : png(name));
        } else if (lower.equals("/stub/sms")) {
            String code;
            synchronized (backend) {
                code = backend.lastCode(p.get("phone"));
            }
            send(ex, code == null ? 404 : 200, "text/plain", (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
        } else if (lower.equals("/stub/finish")) {
            finishDevice(Integer.parseInt(p.get("order_id")));
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (lower.equals("/sns/oauth2/access_token")) {
            try {
                // Only the code parameter is read here. WeChat's real endpoint also checks appid,
                // secret and grant_type and rejects bad ones, but this stub ignores them, so any
                // values get a token. Its answer also lacks the refresh_token and scope fields
                // that WeChat returns. The token is random on each call, while the openid depends
                // only on the code.
                send(ex, 200, "application/json; charset=utf-8", WeChatSignIn.accessToken(p).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else if (lower.startsWith("/index.php/api/")) {
            JSONObject r = new JSONObject();
            try {
                try {
                    Object data = backend.call(lower.substring(15), p, file);
                    if (data instanceof String) r.put("status", 1).put("msg", data).put("data", "").put("code", 200);
                    else r.put("status", 1).put("msg", "成功").put("data", data).put("code", 200);
                } catch (Backend.Fail f) {
                    r.put("status", 0).put("msg", f.getMessage()).put("data", "").put("code", f.code);
                } catch (Exception e) {
                    System.out.println("[stub] " + path + ": " + e);
                    r.put("status", 0).put("msg", "参数错误").put("data", "").put("code", 1);
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
