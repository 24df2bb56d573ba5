/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: the thread factory of the ad workers. Only the members the app calls; no ad is ever served.
 */
package app.model;

import java.util.concurrent.ThreadFactory;

public final class g2_2 {
    public static final ThreadFactory a = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "ads-worker");
        }
    };
}
