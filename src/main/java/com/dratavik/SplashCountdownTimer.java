package com.dratavik;

import android.app.Application;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

 /**
  * Counts down on the splash screen showing seconds left, then opens WlwxMain.
  */
 public class SplashCountdownTimer extends CountDownTimer {

    public final SplashActivity activity;
    public final TextView textView;

   public SplashCountdownTimer(SplashActivity activity, long millisInFuture, long countDownInterval, TextView textView) {
      super(millisInFuture, countDownInterval);
      this.activity = activity;
      this.textView = textView;
   }

   @Override
    public void onFinish() {
      // Zero marks the countdown as finished.
      activity.secondsLeft=0;
      textView.setText("Done.");

      Application application = activity.getApplication();

      // If the application is not an instance of MyApplication, log an error message and
      // start the WlwxMain Activity without showing the app open ad.
      if (!(application instanceof MyApplication)) {
        Log.e("SplashActivity", "Failed to cast application to MyApplication.");
        activity.startActivity(new Intent(activity, WlwxMain.class));
        return;
      }

    // Show the app open ad.
    ((MyApplication) application).appOpenAdManager.showAdIfAvailable(activity, new MyApplication.OpenAdCallback() {
      @Override
      public void onComplete() {
        activity.startActivity(new Intent(activity, WlwxMain.class));
      }});

    }

    @Override
    public void onTick(long millisUntilFinished) {

      // Adding 1 keeps the display from showing 0 while ticking. For example, 4500 ms left gives
      // 4500 / 1000 + 1 = 5.
      activity.secondsLeft=1+millisUntilFinished / 1000;
      textView.setText("App is done loading in: " + activity.secondsLeft);

    }

  }
