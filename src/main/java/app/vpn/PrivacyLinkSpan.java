/*
 * A clickable text span. When tapped, it opens the privacy page URL through AppUtil.openUrl, using
 * the host activity of the given BuyFragment.
 */
package app.vpn;

import android.text.style.ClickableSpan;
import android.view.View;

public class PrivacyLinkSpan extends ClickableSpan {
    public final BuyFragment activity;

    public PrivacyLinkSpan(BuyFragment activity) {
        this.activity=activity;
    }
     @Override
     public void onClick(View widget) {
         AppUtil.openUrl(activity.getActivity(), "https://primary-host.example/pravicy/pi-privacy.html");
     }

 }
