/*
 * Stand-in for the crash-log collector that NeloLogger sends its logs and crash dumps to: a TCP
 * sink on 127.0.0.1 that keeps each line (one JSON log event) it receives. DictServer opens it on
 * its HTTP port + 1, where AppConfig points the app.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogCollector {
    final ServerSocket socket;
    /** The lines received, in order. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    LogCollector(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepter = new Thread(this::accept, "log-collector");
        accepter.setDaemon(true);
        accepter.start();
    }

    void accept() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    events.add(line);
                }
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    void close() throws IOException {
        socket.close();
    }
}
