/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: the source of a task that a request completes.
 */
package tasks;

public class PendingTask {
    public final TaskResult<Object> task = new TaskResult<>();
}
