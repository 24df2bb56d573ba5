package com.dratavik;

import android.os.Bundle;
import android.widget.TextView;

import com.paivpn.ssandroid.R;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

	public long secondsLeft;
	public SplashCountdownTimer countdown;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		TextView timer = findViewById(R.id.timer);

		// A new timer is started on every onCreate, including re-creation after a configuration
		// change; onDestroy cancels the old one.
		countdown = new SplashCountdownTimer(this, 5000L, 1000L, timer);
		countdown.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		countdown.cancel();
	}


}
