/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: the token of one review flow.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
    public final String packageName;

    public ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
