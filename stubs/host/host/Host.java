// Host: the device: playable media, an ANDROID_ID, the store; it starts ZH2Activity.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.caltabex.zhj2.ZH2Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Host {
  public static Store store;

  public static ActivityController<ZH2Activity> start() {
    return start(new Store());
  }

  public static ActivityController<ZH2Activity> start(Store theStore) {
    Application app = RuntimeEnvironment.getApplication();
    // Every media source plays as a one-second clip with no preparation delay, whatever the file.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07b5e86");
    store = theStore;
    Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
        new ComponentName("com.android.vending", Store.class.getName()), store);
    NativeGame.calls.clear();
    NativeGame.backAnswer = true;
    return Robolectric.buildActivity(ZH2Activity.class).setup();
  }
}
