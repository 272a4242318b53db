/*
 * Walks the Escrita Plus sale through the plugin against the process-wide store, setting each
 * purchase screen's outcome before the call.
 */
package app.escrita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The store is one for the process, so its cases run in order in one test. */
@RunWith(RobolectricTestRunner.class)
public class PlusTest extends BridgeTest {
  private boolean owned() throws Exception {
    JSONObject answer = call("plusOwned", "{}");
    return answer.getJSONObject("data").getBoolean("owned");
  }

  @Test
  public void escritaPlusIsSoldOnlyWhenPaid() throws Exception {
    // Nothing is on sale yet, so nothing is owned and there is no price.
    assertFalse(owned());
    assertEquals("UNAVAILABLE", code(call("plusPrice", "{}")));

    BillingClient.putOnSale("escrita_plus", "R$ 19,90");
    assertEquals("R$ 19,90", call("plusPrice", "{}").getJSONObject("data").getString("price"));

    // With no outcome queued, the purchase screen ends as a user cancel.
    assertEquals("CANCELLED", code(call("plusBuy", "{}")));

    // A pending purchase is rejected with PENDING and does not count as owned.
    BillingClient.endNextPurchase(Purchase.PurchaseState.PENDING);
    assertEquals("PENDING", code(call("plusBuy", "{}")));
    assertFalse(owned());

    BillingClient.endNextPurchase(Purchase.PurchaseState.PURCHASED);
    assertTrue(call("plusBuy", "{}").getJSONObject("data").getBoolean("owned"));
    assertTrue(owned());

    // Asks the store directly, bypassing the plugin, whether the paid purchase was acknowledged;
    // idling the main looper delivers the posted answer.
    List<Purchase> bought = new ArrayList<>();
    BillingClient.newBuilder(activity).setListener((r, p) -> {}).build().queryPurchasesAsync(
      QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
      (r, purchases) -> {
        for (Purchase p : purchases) if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) bought.add(p);
      });
    ShadowLooper.idleMainLooper();
    assertTrue(bought.get(0).isAcknowledged());
  }
}
