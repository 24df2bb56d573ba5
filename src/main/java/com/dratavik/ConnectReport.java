/*
 * Shows one centered text view with the connected message, followed by the chosen line's country
 * code and address.
 */
package com.dratavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import app.crypto.SelectHistory;

import com.paivpn.ssandroid.R;

/**
 * Opened when the tunnel connects: reports the line's country and address.
 */
public class ConnectReport extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView report = new TextView(this);
        report.setGravity(Gravity.CENTER);
        // The static SelectHistory fields are read once at creation; a field that is unset prints
        // as "null".
        report.setText(getString(R.string.wlwx_connected) + "\n" + SelectHistory.countryCode + " " + SelectHistory.ip);
        setContentView(report);
    }
}
