// Stand-in for Google Play Billing: the Play Store's billing service is not on this machine.
package com.android.billingclient.api;

/** Its own builder. */
public final class AcknowledgePurchaseParams {
  String purchaseToken;

  public static AcknowledgePurchaseParams newBuilder() { return new AcknowledgePurchaseParams(); }

  public AcknowledgePurchaseParams setPurchaseToken(String token) { this.purchaseToken = token; return this; }

  public AcknowledgePurchaseParams build() { return this; }
}
