// Stand-in for AdColony's V4VC ad: ready in a configured zone; watched to the end.
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyV4VCAd {
  private final String zoneId;

  public AdColonyV4VCAd(String zoneId) {
    this.zoneId = zoneId;
  }

  public boolean isReady() {
    return AdColony.zones.contains(zoneId);
  }

  public void show() {
    Log.i("AdColony", "V4VC ad shown: " + zoneId);
    for (AdColonyV4VCListener listener : AdColony.listeners) {
      listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
    }
  }
}
