/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: the failure of a review request, with its error code.
 */
package review;

public class ReviewError extends Exception {
    public final int errorCode;

    public ReviewError(int errorCode) {
        super("Review Error(" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
