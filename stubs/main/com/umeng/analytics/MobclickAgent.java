// Stand-in for Umeng analytics: it logs sessions.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
  public static void onResume(Context context) {
    // Only logs; nothing is recorded or sent.
    Log.i("Umeng", "session resumed: " + context.getPackageName());
  }

  public static void onPause(Context context) {
    Log.i("Umeng", "session paused: " + context.getPackageName());
  }
}
