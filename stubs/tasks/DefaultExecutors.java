/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: the executor that runs task listeners on the main thread.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class DefaultExecutors {
    public static final Executor DEFAULT = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
}
