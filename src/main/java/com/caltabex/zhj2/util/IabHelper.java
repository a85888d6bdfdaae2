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

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  public static final int IABHELPER_BAD_RESPONSE = -1002;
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
  boolean mSetupDone;
  int mRequestCode;
  OnIabPurchaseFinishedListener mPurchaseListener;
  Handler mHandler = new Handler(Looper.getMainLooper());

  public IabHelper(Context ctx, String base64PublicKey) {
    mContext = ctx.getApplicationContext();
    mSignatureBase64 = base64PublicKey;
  }

  public void startSetup(final OnIabSetupFinishedListener listener) {
    mServiceConn = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
        mService = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IInAppBillingService.Stub.asInterface(service);
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
          if (mService != null) {
            response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
          }
        } catch (Exception e) {
          response = IABHELPER_REMOTE_EXCEPTION;
        }
        mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
        listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing unavailable."));
      }
    };
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");
    if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
      mServiceConn = null;
      listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }
  }

  public void dispose() {
    if (mServiceConn != null) {
      mContext.unbindService(mServiceConn);
    }
    mServiceConn = null;
    mService = null;
    mSetupDone = false;
    mPurchaseListener = null;
  }

  void checkSetupDone(String operation) {
    if (!mSetupDone) {
      throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
  }

  public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
    checkSetupDone("launchPurchaseFlow");
    try {
      Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
      int response = buyIntentBundle.getInt("RESPONSE_CODE");
      if (response != BILLING_RESPONSE_RESULT_OK) {
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
        return;
      }
      PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
      mRequestCode = requestCode;
      mPurchaseListener = listener;
      act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (Exception e) {
      mPurchaseListener = null;
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Purchase failed: " + e), null);
    }
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != mRequestCode || mPurchaseListener == null) {
      return false;
    }
    OnIabPurchaseFinishedListener listener = mPurchaseListener;
    mPurchaseListener = null;
    if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 0) != BILLING_RESPONSE_RESULT_OK) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Purchase not completed: " + resultCode), null);
      return true;
    }
    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
    if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
      return true;
    }
    try {
      listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
    } catch (JSONException e) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
    }
    return true;
  }

  boolean verifyPurchase(String signedData, String signature) {
    try {
      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
          new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
      sig.update(signedData.getBytes());
      return sig.verify(Base64.decode(signature, Base64.DEFAULT));
    } catch (Exception e) {
      Log.e("ZH2", "Purchase signature not verified: " + e);
      return false;
    }
  }

  public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
    checkSetupDone("queryInventory");
    new Thread(new Runnable() {
      public void run() {
        final Inventory inv = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
          if (querySkuDetails) {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
            Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
              result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
            } else {
              for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
                SkuDetails d = new SkuDetails(json);
                inv.mSkuMap.put(d.mSku, d);
              }
            }
          }
        } catch (Exception e) {
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
        }
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
          public void run() {
            listener.onQueryInventoryFinished(finalResult, inv);
          }
        });
      }
    }).start();
  }

  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
    new Thread(new Runnable() {
      public void run() {
        IabResult result;
        try {
          int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
          result = new IabResult(response, "Consume " + purchase.mToken);
        } catch (Exception e) {
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming: " + e);
        }
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
          public void run() {
            listener.onConsumeFinished(purchase, finalResult);
          }
        });
      }
    }).start();
  }
}
