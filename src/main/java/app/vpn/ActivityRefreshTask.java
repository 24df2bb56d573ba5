/*
 * Tells the activity's lineAdapter that its data changed so the list redraws; PingUpdateListener
 * posts it through runOnUiThread.
 */
package app.vpn;

import com.dratavik.WlwxAreaActivity;

public class ActivityRefreshTask implements Runnable {

    public final WlwxAreaActivity activity;

    public ActivityRefreshTask(WlwxAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.lineAdapter.notifyDataSetChanged();
    }

}
