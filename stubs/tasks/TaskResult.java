/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: a task: once it succeeds or fails, notifyListeners runs each
 * waiting listener on its executor, once.
 */
package tasks;

public class TaskResult<T> implements l5.o_2 {
    public final ListenerQueue listeners = new ListenerQueue();
    public volatile boolean complete;
    public volatile T result;
    public volatile Exception error;

    /**
     * Completing the task here does not run its listeners, unlike a Play Core task;
     * notifyListeners must be called afterwards.
     */
    public void succeed(T value) {
        result = value;
        complete = true;
    }

    public void fail(Exception e) {
        error = e;
        complete = true;
    }

    public void notifyListeners() {
        if (!complete) {
            return;
        }
        ListenerEntry entry;
        while ((entry = listeners.poll()) != null) {
            final l5.a_2 listener = entry.listener;
            entry.executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.a(TaskResult.this);
                }
            });
        }
    }

    @Override
    public Object a() {
        return result;
    }

    @Override
    public boolean b() {
        return complete && error == null;
    }
}
