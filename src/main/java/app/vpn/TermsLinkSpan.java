/*
 * A clickable text span that opens a fixed terms page through AppUtil, using the fragment's
 * activity as context.
 */
package app.vpn;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Opens the privacy terms page when tapped. The TextView needs a LinkMovementMethod to deliver the
 * click.
 */
public class TermsLinkSpan extends ClickableSpan {

    public final BuyFragment host;

    public TermsLinkSpan(BuyFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View widget) {
        // The activity is looked up at click time, so the span uses whichever activity hosts the
        // fragment then.
        AppUtil.openUrl(host.getActivity(), "https://vpn-provider.example/pravicy/pi-term.html");
    }
}
