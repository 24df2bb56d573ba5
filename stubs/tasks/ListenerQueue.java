/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: the listeners waiting for a task.
 */
package tasks;

import java.util.ArrayDeque;

public class ListenerQueue {
    public final ArrayDeque<ListenerEntry> entries = new ArrayDeque<>();

    public synchronized void enqueue(ListenerEntry entry) {
        entries.add(entry);
    }

    public synchronized ListenerEntry poll() {
        return entries.poll();
    }
}
