/*
 * Tests IabHelper against the host Store: setup must fail when no store answers and leave
 * purchases and queries throwing, and a purchase must be accepted only when its data is signed
 * with the matching private key. Every listener result is collected in results, in call order.
 */
package com.caltabex.zhj2.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.util.Base64;
import host.*;
import java.security.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
  final List<IabResult> results = new ArrayList<IabResult>();

  /** The only store that is paid: it lies among the tests. */
  static class PaidStore extends Store {
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
      Bundle answer = new Bundle();
      // Sets only BUY_INTENT; the absent RESPONSE_CODE reads as 0 in IabHelper, which therefore
      // starts the buy activity.
      answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
      return answer;
    }
  }

  @Test
  public void setupFailsWhenNoStoreAnswers() {
    // Nothing is registered to answer the billing bind here, so the first setup result is a
    // failure.
    IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), "key");
    helper.startSetup(results::add);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(results.get(0).isFailure());
    // The null listeners are never reached, because checkSetupDone throws first.
    assertThrows(IllegalStateException.class, () -> helper.queryInventoryAsync(true, new ArrayList<String>(), null));
    assertThrows(IllegalStateException.class, () -> helper.launchPurchaseFlow(null, "bag_gold", 1, null, ""));
  }

  @Test
  public void onlyAPurchaseSignedWithTheKeyIsTaken() throws Exception {
    Activity activity = Host.start(new PaidStore()).get();
    // A fresh key pair: the helper gets the public half, and the test signs the purchase data with
    // the private half.
    KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    IabHelper helper = new IabHelper(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
    helper.startSetup(results::add);
    shadowOf(Looper.getMainLooper()).idle();
    String data = "{\"productId\":\"bag_gold\",\"purchaseToken\":\"t1\"}";
    Signature sig = Signature.getInstance("SHA1withRSA");
    sig.initSign(keys.getPrivate());
    sig.update(data.getBytes());
    String signature = Base64.encodeToString(sig.sign(), Base64.DEFAULT);
    List<Purchase> purchases = new ArrayList<Purchase>();
    // The first pass sends the true signature and the second 256 zero bytes, which cannot verify.
    for (String signed : new String[] {signature, Base64.encodeToString(new byte[256], Base64.DEFAULT)}) {
      helper.launchPurchaseFlow(activity, "bag_gold", 1, (result, info) -> { results.add(result); purchases.add(info); }, "");
      // A foreign request code is refused and leaves the purchase pending for the real result.
      assertFalse(helper.handleActivityResult(2, Activity.RESULT_OK, new Intent()));
      Intent answer = new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signed);
      assertTrue(helper.handleActivityResult(1, Activity.RESULT_OK, answer));
    }
    // results holds the setup result first, then the first purchase (success, token t1), then the
    // second (failure, null purchase).
    assertTrue(results.get(0).isSuccess() && results.get(1).isSuccess() && results.get(2).isFailure());
    assertEquals("t1", purchases.get(0).mToken);
    assertNull(purchases.get(1));
  }
}
