/*
 * Implements the ad callback with no action; the manager argument is ignored.
 */
package com.dratavik;

public class NoopReadyListener implements MyApplication.OpenAdCallback {

  public NoopReadyListener(MyApplication.AppOpenAdManager manager) {
  }

  @Override
  public void onComplete() {
    // Do nothing.
  }
}
