// Stand-in for Vungle: cached after init; a played ad is watched to the end.
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

public class VunglePub {
  private static final VunglePub instance = new VunglePub();
  private EventListener listener;
  private boolean cached;

  public static VunglePub getInstance() {
    return instance;
  }

  public void init(Context context, String appId) {
    Log.i("Vungle", "init: " + appId);
    cached = true;
  }

  public void setEventListener(EventListener listener) {
    this.listener = listener;
  }

  public boolean isCachedAdAvailable() {
    return cached;
  }

  public void playAd(AdConfig config) {
    Log.i("Vungle", "ad played, incentivized: " + config.incentivized);
    // Only onVideoView fires, always as a complete 15000 of 15000 ms view; onAdStart and onAdEnd
    // never do.
    listener.onVideoView(true, 15000, 15000);
  }

  public void onResume() {
    Log.i("Vungle", "resume");
  }

  public void onPause() {
    Log.i("Vungle", "pause");
  }
}
