// Stand-in for the app's static file host (the download mirrors of MainActivity.STATIC_FILE_HOSTS,
// which serve headphone_list.json, extras.json and the impulse WAVs): a small HTTP server on
// loopback that answers GET with the files of a folder. The system property
// "musicplayer.file_hosts" (read by AppUtils.DownloadTask) points the app at it; start() sets it when unset.
package filehost;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StaticFileHost implements Closeable {
    public static final String HOSTS_PROPERTY = "musicplayer.file_hosts";
    private static StaticFileHost shared;

    public final File root;
    public final ServerSocket serverSocket;

    public StaticFileHost(File root, int port) throws IOException {
        this.root = root;
        this.serverSocket = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "StaticFileHost");
        thread.setDaemon(true);
        thread.start();
    }

    /** One host per process, serving root (the first caller's folder); sets the hosts property. */
    public static synchronized StaticFileHost start(File root) throws IOException {
        if (shared == null) {
            root.mkdirs();
            shared = new StaticFileHost(root, 0);
            if (System.getProperty(HOSTS_PROPERTY) == null) {
                System.setProperty(HOSTS_PROPERTY, shared.url());
            }
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // headers are not needed
                }
                OutputStream out = socket.getOutputStream();
                String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
                File file = parts.length > 1 ? new File(root, parts[1].split("\\?")[0]) : null;
                boolean inside = file != null && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
                if (parts.length > 1 && "GET".equals(parts[0]) && inside && file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                } else {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                }
                out.flush();
            } catch (IOException e) {
                if (serverSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StaticFileHost host = new StaticFileHost(new File(args.length > 0 ? args[0] : "."), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(HOSTS_PROPERTY + "=" + host.url());
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
