/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry): the banner view, an empty
 * frame that the layouts hold.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
