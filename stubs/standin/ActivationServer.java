// Stand-in for the app's activation server (the base URL comes from extras.json's activationServerList):
// an HTTP server on loopback that refuses every request (/activate, /get_alipay_key, /make_order_info,
// /make_auth_info) with 403. The paths it was asked for are kept, oldest first.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivationServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts on a free loopback port; returns the base URL to put in extras.json. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                body.readAllBytes();
            }
            requests.add(exchange.getRequestURI().getPath());
            byte[] reply = "refused".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }
}
