// Stand-in for Google Play Billing: the Play Store's billing service is not on this machine.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** A client of one store for the process: the products on sale and the purchases made. */
public final class BillingClient {
  public static final class BillingResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_ALREADY_OWNED = 7;
  }

  public static final class ProductType {
    public static final String INAPP = "inapp";
  }

  public interface PurchasesUpdatedListener { void onPurchasesUpdated(BillingResult result, List<Purchase> purchases); }
  public interface PurchasesResponseListener { void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases); }
  public interface ProductDetailsResponseListener { void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details); }
  public interface AcknowledgePurchaseResponseListener { void onAcknowledgePurchaseResponse(BillingResult result); }

  public static final class QueryProductDetailsResult {
    private final List<ProductDetails> list;
    QueryProductDetailsResult(List<ProductDetails> list) { this.list = list; }
    public List<ProductDetails> getProductDetailsList() { return list; }
  }

  /**
   * In this stub the products on sale and every purchase sit in static fields shared by all
   * clients in the process, filled only by putOnSale and launchBillingFlow; Google Play Billing
   * reads them from the user's Play account.
   */
  private static final Map<String, String> ON_SALE = new HashMap<>();
  private static final List<Purchase> PURCHASES = new ArrayList<>();
  /** How the next purchase screen ends; null is unpaid. */
  private static Integer nextPurchaseState;

  /** For tests only: puts a product on sale at a formatted price. */
  public static synchronized void putOnSale(String productId, String formattedPrice) {
    ON_SALE.put(productId, formattedPrice);
  }

  /** For tests only: the next purchase screen ends in this Purchase.PurchaseState. */
  public static synchronized void endNextPurchase(int purchaseState) {
    nextPurchaseState = purchaseState;
  }

  public static Builder newBuilder(Context context) { return new Builder(); }

  public static final class Builder {
    private PurchasesUpdatedListener listener;
    public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
    public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
    public BillingClient build() { return new BillingClient(listener); }
  }

  private final PurchasesUpdatedListener listener;
  private volatile boolean ready;

  private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

  /** Answers come on the main thread. */
  private static void answer(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

  private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }

  public boolean isReady() { return ready; }

  public void startConnection(BillingClientStateListener state) {
    answer(() -> {
      ready = true;
      state.onBillingSetupFinished(ok());
    });
  }

  /**
   * This stub ignores the product type in params and returns purchases in every state, unlike the
   * real client, which filters by that type.
   */
  public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener then) {
    List<Purchase> found;
    synchronized (BillingClient.class) { found = new ArrayList<>(PURCHASES); }
    answer(() -> then.onQueryPurchasesResponse(ok(), found));
  }

  public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener then) {
    List<ProductDetails> found = new ArrayList<>();
    synchronized (BillingClient.class) {
      for (QueryProductDetailsParams.Product p : params.products) {
        String price = ON_SALE.get(p.productId);
        if (price != null) found.add(new ProductDetails(p.productId, price));
      }
    }
    answer(() -> then.onProductDetailsResponse(ok(), new QueryProductDetailsResult(found)));
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener then) {
    synchronized (BillingClient.class) {
      for (Purchase p : PURCHASES) if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
    }
    answer(() -> then.onAcknowledgePurchaseResponse(ok()));
  }

  /** Opens the purchase screen; its outcome reaches the PurchasesUpdatedListener. */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    // No screen is shown in this stub: the outcome comes from endNextPurchase or is a cancel, and
    // a pending purchase never turns purchased, unlike Google Play's purchase flow.
    String product = params.productDetails.get(0).productDetails.productId;
    BillingResult outcome;
    List<Purchase> bought = null;
    synchronized (BillingClient.class) {
      boolean owned = false;
      for (Purchase p : PURCHASES) {
        owned |= p.getProducts().contains(product) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
      }
      if (owned) {
        outcome = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
      } else if (nextPurchaseState == null) {
        outcome = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
      } else {
        Purchase purchase = new Purchase(product, UUID.randomUUID().toString(), nextPurchaseState);
        nextPurchaseState = null;
        PURCHASES.add(purchase);
        bought = List.of(purchase);
        outcome = ok();
      }
    }
    List<Purchase> delivered = bought;
    answer(() -> listener.onPurchasesUpdated(outcome, delivered));
    return ok();
  }
}
