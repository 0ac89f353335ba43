// Stand-in for the ADB client library's connection + shell stream: connects to the daemon stand-in
// (stubs/adbd/WirelessDebuggingDaemon) with the paired public key and runs one shell command at a time,
// in a plain line protocol on loopback instead of ADB packets over TLS.
package app.adb;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.functions.Function1;

public final class AdbShell {
    public final String host;
    public final int port;
    public final AdbCrypto crypto;
    public Socket socket;
    public PrintWriter out;
    public BufferedReader in;

    public AdbShell(String host, int port, AdbCrypto crypto) {
        this.host = host;
        this.port = port;
        this.crypto = crypto;
    }

    public void connect() throws Exception {
        socket = new Socket(host, port);
        socket.setSoTimeout(10000);
        out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out.println("CONNECT " + crypto.getAdbPublicKey());
        if (!"OK".equals(in.readLine())) {
            close();
            throw new AdbException();
        }
    }

    /** Runs the command and hands each line of its output to the callback. */
    public void command(String command, Function1 output) throws Exception {
        out.println("SHELL " + command);
        String line;
        while ((line = in.readLine()) != null && !line.equals("END")) {
            output.invoke((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        if (line == null) {
            throw new AdbStreamException();
        }
    }

    public void close() throws Exception {
        if (socket != null) {
            socket.close();
        }
    }
}
