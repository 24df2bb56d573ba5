/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: the review client. It finds the Play Store by its package; without
 * it there is no service connection.
 */
package review;

import android.content.Context;
import android.content.pm.PackageManager;

import app.events.EventSink;

public class ReviewClient {
    public static final EventSink logger = new EventSink("ReviewClient");

    public final Context context;
    public final String packageName;
    public final ReviewServiceConnection serviceConnection;

    public ReviewClient(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
        ReviewServiceConnection connection = null;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            connection = new ReviewServiceConnection();
        } catch (PackageManager.NameNotFoundException e) {
            logger.info("Play Store not found");
        }
        this.serviceConnection = connection;
    }
}
