/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: the connection to the store's review service; it runs each
 * request on its own thread.
 */
package review;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.PendingTask;

public class ReviewServiceConnection {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void post(Runnable request, PendingTask pending) {
        executor.execute(request);
    }
}
