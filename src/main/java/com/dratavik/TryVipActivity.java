/*
 * Shows the VIP trial screen and turns two phrases of its detail text into links. onCreate finds
 * the term and policy phrases inside the detail string and gives each one a color, an underline
 * and a ClickableSpan that opens a web page through AppUtil.openUrl. onBack and onTry both close
 * the screen, with result 0 and 1, so the caller learns from the result code which button was
 * used.
 */
package com.dratavik;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.vpn.AppUtil;

import com.paivpn.ssandroid.R;

import java.util.Random;

public class TryVipActivity extends Activity {

    public void onBack(View view) {
        setResult(0);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置标题栏不可见
        setContentView(R.layout.wlwx_try_vip);
        findViewById(R.id.close_button);
        new Random().nextBoolean();
        TextView textView = (TextView) findViewById(R.id.try_vip_detail_text);
        String prefix = getString(R.string.try_vip_detail);
        String term = getString(R.string.try_vip_term);
        String police = getString(R.string.try_vip_policy);
        SpannableString spannableString = new SpannableString(prefix);
        // Each span covers the first place its phrase occurs in the detail string, so the detail
        // resource string must contain both phrases.
        int termIndex = prefix.indexOf(term);
        int termLen = term.length();
        int policeIndex = prefix.indexOf(police);
        int policeLen = police.length();
        int color = getResources().getColor(R.color.connBtnStatic);
        spannableString.setSpan(new ForegroundColorSpan(color), termIndex, termIndex + termLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), termIndex, termIndex + termLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppUtil.openUrl(TryVipActivity.this, "https://vendor-site.example/pravicy/pi-term.html");
            }
        }, termIndex, termIndex + termLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), policeIndex, policeIndex + policeLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), policeIndex, policeIndex + policeLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppUtil.openUrl(TryVipActivity.this, "https://vendor-site.example/pravicy/pi-privacy.html");
            }
        }, policeIndex, policeIndex + policeLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod passes taps on the text to the ClickableSpans; without it the two
        // links would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void onTry(View view) {
        // Result 1 marks the trial choice and sets it apart from the 0 that onBack returns.
        setResult(1);
        finish();
    }
}
