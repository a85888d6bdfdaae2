// Stand-in for Google Play's store: it lists the products it is given and is never paid.
package host;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Store extends IInAppBillingService.Stub {
  private final Map<String, String> prices = new LinkedHashMap<String, String>();

  public void add(String sku, String price) {
    prices.put(sku, price);
  }

  @Override
  public int isBillingSupported(int apiVersion, String packageName, String type) {
    return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
  }

  @Override
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    ArrayList<String> details = new ArrayList<String>();
    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
      if (prices.containsKey(sku)) {
        details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type)
            + ",\"price\":" + JSONObject.quote(prices.get(sku)) + "}");
      }
    }
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", 0);
    answer.putStringArrayList("DETAILS_LIST", details);
    return answer;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
    Bundle answer = new Bundle();
    // Gives no BUY_INTENT for any item, unlike Play's service for an item on sale.
    answer.putInt("RESPONSE_CODE", 1);
    return answer;
  }

  @Override
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    // A fixed code for any token.
    return 8;
  }
}
