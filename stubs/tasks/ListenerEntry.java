/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: a listener and the executor it runs on.
 */
package tasks;

import java.util.concurrent.Executor;

public class ListenerEntry {
    public final Executor executor;
    public final l5.a_2 listener;

    public ListenerEntry(Executor executor, l5.a_2 listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
