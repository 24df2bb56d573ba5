/*
 * Receives ping results for a WlwxAreaActivity and refreshes its line list. Each result logs the
 * server ping and posts an ActivityRefreshTask through runOnUiThread, so the adapter is notified
 * on the UI thread whichever thread delivers the callback.
 */
package app.vpn;

import android.util.Log;

import com.dratavik.WlwxAreaActivity;

import app.ping.PingTask;

public class PingUpdateListener implements PingTask.PingCallback {

    public final WlwxAreaActivity activity;

    public PingUpdateListener(WlwxAreaActivity activity) {
        this.activity = activity;
    }

    public void updatePing(final boolean isLast, PingTask task) {
        final String ping = task.server.ping;
        Log.d("WlwxAreaActivity", "updatePing ping:"+task.server.ping + " : isLast :"+task.isLast);
        activity.runOnUiThread(new ActivityRefreshTask(activity));
        Log.d("WlwxAreaActivity", "updatePing ping:"+"notifyDataSetChanged");
    }

}
