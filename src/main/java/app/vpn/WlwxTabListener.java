package app.vpn;

import com.dratavik.WlwxMain;

/**
 * Only stores the WlwxMain it was created with.
 */
public final class WlwxTabListener implements com.google.android.material.tabs.c_2.b_2 {
    public final WlwxMain activity;

    public WlwxTabListener(WlwxMain activity)
    {
        this.activity = activity;

    }


}
