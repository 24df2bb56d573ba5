/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: one review request. The store grants the flow: the task ends
 * with a ReviewInfo for the app and its listeners run.
 */
package review;

import com.google.android.play.core.review.ReviewInfo;

import tasks.PendingTask;

public class ReviewRequestTask implements Runnable {
    public final ReviewClient client;
    public final PendingTask result;
    public final PendingTask request;

    public ReviewRequestTask(ReviewClient client, PendingTask result, PendingTask request) {
        this.client = client;
        this.result = result;
        this.request = request;
    }

    @Override
    public void run() {
        result.task.succeed(new ReviewInfo(client.packageName));
        result.task.notifyListeners();
    }
}
