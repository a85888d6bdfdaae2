/*
 * Keeps only the purchaseToken from purchase JSON, which consumeAsync sends back; a missing token
 * throws JSONException.
 */
package com.caltabex.zhj2.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
  String mToken;

  public Purchase(String jsonPurchaseInfo) throws JSONException {
    mToken = new JSONObject(jsonPurchaseInfo).getString("purchaseToken");
  }
}
