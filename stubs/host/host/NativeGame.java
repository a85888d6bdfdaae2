// Host: stands in for the native game library; it prints each call.
package host;

import android.app.Activity;
import android.content.Intent;

import com.caltabex.zhj2.ZH2Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(ZH2Activity.class)
public class NativeGame extends ShadowNativeActivity {
  public static final List<String> calls = new ArrayList<String>();
  public static boolean backAnswer = true;

  static void call(String call) {
    System.out.println("native: " + call);
    calls.add(call);
  }

  @Implementation
  protected static void httpRequestComplete(String resp_str, boolean success, int sequence) { call("httpRequestComplete " + resp_str + " " + success + " " + sequence); }

  @Implementation
  protected static void obbMountComplete() { call("obbMountComplete"); }

  @Implementation
  protected static void videoAdViewComplete(boolean success) { call("videoAdViewComplete " + success); }

  @Implementation
  protected static void displayExpansionFileDownloadProgress(String text, float percent) { call("displayExpansionFileDownloadProgress " + text + " " + percent); }

  @Implementation
  protected static void nativeOnActivityResult(Activity act, int requestCode, int resultCode, Intent data) { call("nativeOnActivityResult " + requestCode + " " + resultCode + " " + data); }

  @Implementation
  protected static boolean onBackPressedNative() {
    // Answers from the static backAnswer flag, which Host.start resets to true, not from any game
    // state.
    call("onBackPressedNative -> " + backAnswer);
    return backAnswer;
  }

  @Implementation
  protected static void downloadingExpansionFile() { call("downloadingExpansionFile"); }

  @Implementation
  protected static void onProductInfo(String productID, String price) { call("onProductInfo " + productID + " " + price); }

  @Implementation
  protected static void onProductPurchaseComplete(String productID, boolean success) { call("onProductPurchaseComplete " + productID + " " + success); }
}
