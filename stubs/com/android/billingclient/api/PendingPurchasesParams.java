// Stand-in for Google Play Billing: the Play Store's billing service is not on this machine.
package com.android.billingclient.api;

/** Its own builder. */
public final class PendingPurchasesParams {
  public static PendingPurchasesParams newBuilder() { return new PendingPurchasesParams(); }

  public PendingPurchasesParams enableOneTimeProducts() { return this; }

  public PendingPurchasesParams build() { return this; }
}
