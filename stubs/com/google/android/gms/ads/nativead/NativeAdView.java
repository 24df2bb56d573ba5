/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry): the native ad view, an empty
 * frame that the layouts hold.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
