// Stand-in for the banner ad SDK: it logs what it is asked.
package com.google.ads;

import android.content.Context;
import android.util.Log;

public class AddActivity {
  public static AddActivity getInstance(Context context) {
    return new AddActivity();
  }

  public void isStatusBarVisible(boolean visible) {
    Log.i("AdMob", "banner status bar visible: " + visible);
  }

  public void setappId(String appId) {
    Log.i("AdMob", "banner app id: " + appId);
  }

  public void sendRequest(int count) {
    Log.i("AdMob", "banner request sent: " + count);
  }
}
