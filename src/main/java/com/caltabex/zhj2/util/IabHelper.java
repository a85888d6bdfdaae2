/*
 * Wraps the Play in-app billing service at API version 3 for items of type "inapp". startSetup
 * binds the service and sets mSetupDone only when billing is reported supported;
 * launchPurchaseFlow and queryInventoryAsync check that flag before touching mService. A purchase
 * runs in two halves: launchPurchaseFlow starts the store's buy activity and remembers the request
 * code and listener, and handleActivityResult, fed from the activity's result, verifies the RSA
 * signature of the returned data and reports once. Inventory and consume calls make the blocking
 * service call on a new thread and post the listener back to the main looper. dispose unbinds and
 * clears the shared state.
 */
package com.caltabex.zhj2.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  public static final int IABHELPER_VERIFICATION_FAILED = -1003;
  static final String ITEM_TYPE_INAPP = "inapp";

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  Context mContext;
  String mSignatureBase64;
  IInAppBillingService mService;
  ServiceConnection mServiceConn;
  /**
   * True only after the bound service answered 0 to isBillingSupported; dispose resets it.
   */
  boolean mSetupDone;
  /**
   * mRequestCode and mPurchaseListener describe the one purchase in flight; a new launch
   * overwrites both, so only the latest listener can be called.
   */
  int mRequestCode;
  OnIabPurchaseFinishedListener mPurchaseListener;
  /**
   * Results from worker threads are posted through this main-looper handler, so listeners run on
   * the UI thread.
   */
  Handler mHandler = new Handler(Looper.getMainLooper());

  public IabHelper(Context ctx, String base64PublicKey) {
    // Keeps the application context, so binding and unbinding are not tied to the calling
    // activity's lifetime.
    mContext = ctx.getApplicationContext();
    mSignatureBase64 = base64PublicKey;
  }

  /**
   * The listener is called at once if binding fails, otherwise later from onServiceConnected, so
   * setup is not finished when this method returns.
   */
  public void startSetup(final OnIabSetupFinishedListener listener) {
    mServiceConn = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
        // mSetupDone is left as it is; the next call through the null mService throws inside its
        // try and is reported as IABHELPER_REMOTE_EXCEPTION.
        mService = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IInAppBillingService.Stub.asInterface(service);
        // Starts as billing-unavailable, so a null binder reports failure rather than success.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
          if (mService != null) {
            response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
          }
        } catch (Exception e) {
          response = IABHELPER_REMOTE_EXCEPTION;
        }
        mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
        listener.onIabSetupFinished(new IabResult(response, "Setup"));
      }
    };
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");
    if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
      mServiceConn = null;
      listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not bound"));
    }
  }

  public void dispose() {
    // The connection is null when binding failed or startSetup never ran, and then there is
    // nothing to unbind.
    if (mServiceConn != null) {
      mContext.unbindService(mServiceConn);
    }
    mServiceConn = null;
    mService = null;
    mSetupDone = false;
    mPurchaseListener = null;
  }

  /**
   * Throws IllegalStateException naming the operation, so a helper whose setup failed or that was
   * disposed rejects purchases and queries before mService is used.
   */
  void checkSetupDone(String operation) {
    if (!mSetupDone) {
      throw new IllegalStateException("IAB helper is not set up: " + operation);
    }
  }

  /**
   * Failures before the buy activity starts reach the listener at once with a null purchase;
   * otherwise the listener waits for handleActivityResult with the same request code.
   */
  public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
    checkSetupDone("launchPurchaseFlow");
    try {
      Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
      // Bundle.getInt gives 0 (OK) when RESPONSE_CODE is absent, so a bundle carrying only
      // BUY_INTENT goes ahead; a missing BUY_INTENT then throws on the null and is caught below.
      int response = buyIntentBundle.getInt("RESPONSE_CODE");
      if (response != BILLING_RESPONSE_RESULT_OK) {
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
        return;
      }
      PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
      // Stored before the activity starts, so a result that comes back can be matched to this
      // launch.
      mRequestCode = requestCode;
      mPurchaseListener = listener;
      act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (Exception e) {
      // Clears the listener stored above, so a later activity result with this code is not
      // reported a second time.
      mPurchaseListener = null;
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Purchase failed: " + e), null);
    }
  }

  /**
   * Returns false for results it does not own, another request code or no purchase pending, so the
   * caller can pass them on. Example: after a launch with code 1, a result with code 2 returns
   * false and leaves the listener waiting; the code-1 result then takes it. The listener is
   * cleared before the callback, so each launch is reported at most once.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != mRequestCode || mPurchaseListener == null) {
      return false;
    }
    OnIabPurchaseFinishedListener listener = mPurchaseListener;
    mPurchaseListener = null;
    // Any result code other than RESULT_OK, such as a cancel, skips verification and is reported
    // as IABHELPER_VERIFICATION_FAILED with a null purchase.
    Purchase purchase = resultCode == Activity.RESULT_OK ? verifiedPurchase(data) : null;
    listener.onIabPurchaseFinished(purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
        : new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase failed or not verified: " + resultCode), purchase);
    return true;
  }

  /**
   * Checks the SHA1withRSA signature of INAPP_PURCHASE_DATA with the X.509 public key given at
   * construction; a bad signature, a non-zero RESPONSE_CODE extra or any exception, such as a
   * missing extra or a malformed key or JSON, gives null, and exceptions are logged.
   */
  Purchase verifiedPurchase(Intent data) {
    try {
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
          new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
      sig.update(purchaseData.getBytes());
      // An absent RESPONSE_CODE extra reads as 0, so only an explicit non-zero code fails here,
      // and && then skips the signature check.
      boolean verified = data.getIntExtra("RESPONSE_CODE", 0) == BILLING_RESPONSE_RESULT_OK
          && sig.verify(Base64.decode(data.getStringExtra("INAPP_DATA_SIGNATURE"), Base64.DEFAULT));
      // Purchase parses the token from the JSON; a JSONException lands in the catch and gives
      // null.
      return verified ? new Purchase(purchaseData) : null;
    } catch (Exception e) {
      Log.e("ZH2", "Purchase not verified: " + e);
      return null;
    }
  }

  /**
   * Returns at once. The listener always gets an Inventory: empty when prices were not asked for
   * or the call failed, and partly filled if parsing stopped midway through the list; the result
   * tells which.
   */
  public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
    checkSetupDone("queryInventory");
    new Thread(() -> {
      Inventory inv = new Inventory();
      IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory");
      try {
        if (querySkuDetails) {
          Bundle querySkus = new Bundle();
          // Copies moreSkus; a null list throws NullPointerException here, which the catch reports
          // as a remote exception.
          querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
          Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
          int response = skuDetails.getInt("RESPONSE_CODE");
          if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Prices not listed");
          } else {
            // Only products the store returns enter the map, keyed by productId; requested SKUs it
            // does not list are simply absent.
            for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
              SkuDetails d = new SkuDetails(json);
              inv.mSkuMap.put(d.mSku, d);
            }
          }
        }
      } catch (Exception e) {
        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Inventory failed: " + e);
      }
      // Copied into an effectively final local so the posted lambda can capture it.
      IabResult finalResult = result;
      mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inv));
    }).start();
  }

  /**
   * Makes no checkSetupDone call; a null mService throws inside the thread and is reported as a
   * remote exception. The store's response code becomes the result, so any non-zero code counts as
   * failure.
   */
  public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
    new Thread(() -> {
      IabResult result;
      try {
        int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
        result = new IabResult(response, "Consume " + purchase.mToken);
      } catch (Exception e) {
        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Consume failed: " + e);
      }
      IabResult finalResult = result;
      mHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
    }).start();
  }
}
