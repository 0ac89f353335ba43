// Stand-in for the ADB client library's wireless pairing client: sends the pairing code and the public
// key to the daemon stand-in (stubs/adbd/WirelessDebuggingDaemon) in a plain line protocol on loopback
// instead of TLS + SPAKE2.
package app.adb;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class PairingClient {
    public final String host;
    public final int port;
    public final String pairingCode;
    public final AdbCrypto crypto;

    public PairingClient(String host, int port, String pairingCode, AdbCrypto crypto) {
        this.host = host;
        this.port = port;
        this.pairingCode = pairingCode;
        this.crypto = crypto;
    }

    /** True when the daemon accepted the code; throws when it refuses the code or cannot be reached. */
    public Boolean start() throws Exception {
        try (Socket socket = new Socket(host, port)) {
            socket.setSoTimeout(10000);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out.println("PAIR " + pairingCode.trim() + " " + crypto.getAdbPublicKey());
            if (!"OK".equals(in.readLine())) {
                throw new AdbException(new IllegalStateException("pairing code refused"));
            }
            return true;
        }
    }
}
