/*
 * A Runnable whose run does nothing, for callers that need some task.
 */
package app.vpn;

public class NoOpRunnable implements Runnable {
    public NoOpRunnable() {
    }

    @Override
    public void run() {

    }
}
