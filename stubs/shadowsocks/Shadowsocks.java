/*
 * Stand-in for the Shadowsocks engine library (not served by any registry): only the reachability
 * check the tunnel service uses, a plain TCP connect.
 */
package shadowsocks;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class Shadowsocks {
    /**
     * Returns when host:port accepts a TCP connection within 3 seconds, and throws otherwise.
     */
    public static void checkServerReachable(String host, int port) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
        }
    }
}
