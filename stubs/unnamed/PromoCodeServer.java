// Stand-in for the app's promo-code server (GET <path>?promocode=<code>). It has issued no codes,
// so it refuses each one as the real server refuses an unknown code: HTTP 400 with
// {"error":{"message":"Promo code not found"}}. A plain HTTP/1.1 server on 127.0.0.1.
//
// Point the app at it with the system properties PromoCodeDialog and NetworkUtils read:
//   unnamed.promo.url  = getUrl()        (the promo request)
//   unnamed.probe.host = 127.0.0.1       (the host probed for internet)
//   unnamed.probe.port = getPort()
// Run alone: java -cp <classes> unnamed.PromoCodeServer [port]
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PromoCodeServer {
    static final String PATH = "/isvalid";

    private final ServerSocket socket;
    private final List<String> receivedCodes = Collections.synchronizedList(new ArrayList<String>());
    private Thread thread;

    public PromoCodeServer(int port) throws IOException {
        socket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
    }

    public PromoCodeServer start() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "promo-code-server");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    /** The codes asked about so far, in order. */
    public List<String> getReceivedCodes() {
        synchronized (receivedCodes) {
            return new ArrayList<String>(receivedCodes);
        }
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                client.setSoTimeout(5000);
                handle(client);
            } catch (IOException e) {
                // closed, or a client went away
            }
        }
    }

    private void handle(Socket client) throws IOException {
        Charset utf8 = Charset.forName("UTF-8");
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), utf8));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return; // a bare connect, as the reachability probe makes
        }
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            // headers are not needed
        }

        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "";
        int q = target.indexOf('?');
        String path = q >= 0 ? target.substring(0, q) : target;
        String code = q >= 0 ? queryParameter(target.substring(q + 1), "promocode") : null;

        int status;
        String body;
        if (!"GET".equals(parts[0]) || !PATH.equals(path)) {
            status = 404;
            body = "{\"error\":{\"message\":\"Not found\"}}";
        } else if (code == null || code.isEmpty()) {
            status = 400;
            body = "{\"error\":{\"message\":\"Missing promocode\"}}";
        } else {
            receivedCodes.add(code);
            // No code has been issued, so every code is unknown.
            status = 400;
            body = "{\"error\":{\"message\":\"Promo code not found\"}}";
        }

        byte[] bytes = body.getBytes(utf8);
        String head = "HTTP/1.1 " + status + (status == 400 ? " Bad Request" : " Not Found") + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = client.getOutputStream();
        out.write(head.getBytes(utf8));
        out.write(bytes);
        out.flush();
    }

    private static String queryParameter(String query, String name) throws IOException {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (name.equals(URLDecoder.decode(key, "UTF-8"))) {
                return eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        PromoCodeServer server = new PromoCodeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("promo-code server: " + server.getUrl());
        server.start().thread.join();
    }
}
