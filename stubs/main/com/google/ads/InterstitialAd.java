// Stand-in for AdMob's interstitial: it loads at once; show() logs.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad {
  private final String adUnitId;
  private AdListener listener;
  private boolean ready;

  public InterstitialAd(Activity activity, String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  /**
   * Becomes ready at once and calls onReceiveAd synchronously, where the real SDK fetches the ad
   * asynchronously.
   */
  public void loadAd(AdRequest request) {
    Log.i("AdMob", "interstitial loaded: " + adUnitId);
    ready = true;
    if (listener != null) {
      listener.onReceiveAd(this);
    }
  }

  public boolean isReady() {
    return ready;
  }

  public void show() {
    Log.i("AdMob", "interstitial shown: " + adUnitId + " ready? " + ready);
    ready = false;
  }
}
