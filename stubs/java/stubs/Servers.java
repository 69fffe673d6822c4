/*
 * Stand-in for the two servers that the app calls and that can't be reached here: the gallery
 * sign-in server (http://gallery.example/collection/) and the wallpaper file server
 * (http://wallpaper.example/wp/). One small HTTP server on a free loopback port; the JVM's
 * http.proxyHost and http.proxyPort point the app's URLs, which stay as written, at it.
 * Its data folder (stubs/data, or a copy) holds accounts.txt and the wp/ files.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Servers {
    private final HttpServer server;
    private final File data;

    private Servers(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/collection/", this::collection);
        server.createContext("/wp/", this::wallpaper);
        server.start();
    }

    /** Starts the servers on the given data folder and points the JVM's HTTP proxy at them. */
    public static Servers start(File data) throws IOException {
        Servers s = new Servers(data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    // /collection/ is the shop page; /collection/get_list.php?id=..&pw=.. signs in
    private void collection(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/collection/")) {
            send(ex, 200, "<html><body>shop</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/collection/get_list.php")) {
            send(ex, 200, signIn(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    // accounts.txt: "id pw home region:flag ..."; regions not named have flag 0
    private String signIn(Map<String, String> q) throws IOException {
        List<String> lines = Files.readAllLines(new File(data, "accounts.txt").toPath());
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 3 || !f[0].equals(q.get("id")) || !f[1].equals(q.get("pw"))) {
                continue;
            }
            int[] flag = new int[49];
            for (int i = 3; i < f.length; i++) {
                String[] rf = f[i].split(":");
                flag[Integer.parseInt(rf[0])] = Integer.parseInt(rf[1]);
            }
            StringBuilder sb = new StringBuilder("OK," + f[2] + "\n");
            for (int r = 1; r <= 48; r++) {
                sb.append(r).append(',').append(flag[r]).append('\n');
            }
            return sb.toString();
        }
        return "NG\n";
    }

    private void wallpaper(HttpExchange ex) throws IOException {
        File f = new File(data, ex.getRequestURI().getPath());
        if (f.isFile()) {
            send(ex, 200, Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    q.put(kv.substring(0, eq), java.net.URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
