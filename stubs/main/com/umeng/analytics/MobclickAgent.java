// Stand-in for the Umeng analytics SDK: it only logs the sessions it is told of.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
  public static void onResume(Context context) {
    Log.i("Umeng", "session resumed: " + context.getPackageName());
  }

  public static void onPause(Context context) {
    Log.i("Umeng", "session paused: " + context.getPackageName());
  }
}
