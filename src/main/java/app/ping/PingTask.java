/*
 * Tests whether a line can be reached by timing a plain TCP connect. The outcome is written onto
 * the line itself, as text and as its load, and then the callback is told. One task covers one
 * line, and the caller marks the last task of a batch with isLast.
 */
package app.ping;

import java.net.InetSocketAddress;
import java.net.Socket;

import app.config.AppConfigHandler;

/**
 * Times a TCP connect to one line's address and port. The line's load becomes the time in
 * milliseconds (at least 1), or -1 when the connect fails within 3 seconds; then the callback runs,
 * on the pinging thread.
 */
public class PingTask implements Runnable {
    public interface PingCallback {
        void updatePing(boolean isLast, PingTask task);
    }

    public final AppConfigHandler.Server server;
    public final int port;
    /**
     * Passed to the callback unchanged, so the caller can tell when a batch is done.
     */
    public final boolean isLast;
    public final PingCallback callback;
    /**
     * Milliseconds the connect took, -1 when it failed, 0 until it has run.
     */
    public long result = 0;

    public PingTask(AppConfigHandler.Server server, int port, boolean isLast, PingCallback callback) {
        this.server = server;
        this.port = port;
        this.isLast = isLast;
        this.callback = callback;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(server.ip, port), 3000);
            // The floor of 1 keeps a very fast connect apart from 0 (not run) and -1 (failed): a
            // connect measured at 0 ms records 1.
            result = Math.max(1, System.currentTimeMillis() - start);
            server.ping = result + "ms";
        } catch (Exception e) {
            result = -1;
            server.ping = "fail";
        }
        // Set before the callback runs, so the callback sees the final load, which is -1 after a
        // failure.
        server.load = (int) result;
        callback.updatePing(isLast, this);
    }
}
