/*
 * Parses one product JSON entry from the store into its productId, used as the inventory key, and
 * its price string; either field missing throws JSONException.
 */
package com.caltabex.zhj2.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
  String mSku;
  String mPrice;

  public SkuDetails(String jsonSkuDetails) throws JSONException {
    JSONObject o = new JSONObject(jsonSkuDetails);
    mSku = o.getString("productId");
    mPrice = o.getString("price");
  }

  public String getPrice() {
    return mPrice;
  }
}
