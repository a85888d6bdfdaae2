/*
 * Holds SKU details by product ID, filled by IabHelper's inventory query; a SKU the store did not
 * return gives false and null.
 */
package com.caltabex.zhj2.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
  Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

  public boolean hasDetails(String sku) {
    return mSkuMap.containsKey(sku);
  }

  public SkuDetails getSkuDetails(String sku) {
    return mSkuMap.get(sku);
  }
}
