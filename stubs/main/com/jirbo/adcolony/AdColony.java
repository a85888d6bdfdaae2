// Stand-in for AdColony: it keeps the configured zones and V4VC listeners.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
  static final List<String> zones = new ArrayList<String>();
  static final List<AdColonyV4VCListener> listeners = new ArrayList<AdColonyV4VCListener>();

  public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    Log.i("AdColony", "configured: " + appId + " " + clientOptions + " zones " + Arrays.toString(zoneIds));
    // Zones are only recorded, never fetched; AdColonyV4VCAd.isReady checks this list.
    zones.addAll(Arrays.asList(zoneIds));
  }

  public static void addV4VCListener(AdColonyV4VCListener listener) {
    listeners.add(listener);
  }

  public static void resume(Activity activity) {
    Log.i("AdColony", "resume");
  }

  public static void pause() {
    Log.i("AdColony", "pause");
  }
}
