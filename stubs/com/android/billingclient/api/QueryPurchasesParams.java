// Stand-in for Google Play Billing: the Play Store's billing service is not on this machine.
package com.android.billingclient.api;

/** Its own builder. */
public final class QueryPurchasesParams {
  String productType;

  public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }

  public QueryPurchasesParams setProductType(String productType) { this.productType = productType; return this; }

  public QueryPurchasesParams build() { return this; }
}
