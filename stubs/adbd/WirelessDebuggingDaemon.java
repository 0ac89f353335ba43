// Stand-in for the phone's wireless-debugging daemon (adbd): listens on loopback, accepts a pairing
// when the code matches, remembers the paired public keys, and runs shell commands of paired clients
// through a handler (the host decides what a command does, e.g. grants a permission).
package adbd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Unlike adbd, which speaks the ADB wire protocol, this serves plain text lines, one client at a
 * time per port on a daemon thread: a wrong code, an unknown key or an unknown request gets FAIL,
 * and each shell reply ends with an END line.
 */
public final class WirelessDebuggingDaemon implements AutoCloseable {
    public final String pairingCode;
    public final Function<String, String> shell;
    public final Set<String> pairedKeys = ConcurrentHashMap.newKeySet();
    public final ServerSocket pairingSocket;
    public final ServerSocket connectSocket;

    public WirelessDebuggingDaemon(String pairingCode, Function<String, String> shell) throws IOException {
        this.pairingCode = pairingCode;
        this.shell = shell;
        pairingSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        connectSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        serve(pairingSocket);
        serve(connectSocket);
    }

    public int getPairingPort() {
        return pairingSocket.getLocalPort();
    }

    public int getConnectPort() {
        return connectSocket.getLocalPort();
    }

    private void serve(ServerSocket server) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    handle(socket);
                } catch (IOException e) {
                    // closed or client gone
                }
            }
        }, "adbd-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        String line = in.readLine();
        if (line == null) {
            return;
        }
        if (line.startsWith("PAIR ")) {
            String[] parts = line.split(" ", 3);
            boolean ok = parts.length == 3 && parts[1].equals(pairingCode);
            if (ok) {
                pairedKeys.add(parts[2]);
            }
            out.println(ok ? "OK" : "FAIL");
        } else if (line.startsWith("CONNECT ") && pairedKeys.contains(line.substring(8))) {
            out.println("OK");
            while ((line = in.readLine()) != null) {
                if (line.startsWith("SHELL ")) {
                    out.println(shell.apply(line.substring(6)));
                    out.println("END");
                }
            }
        } else {
            out.println("FAIL");
        }
    }

    @Override
    public void close() throws IOException {
        pairingSocket.close();
        connectSocket.close();
    }
}
