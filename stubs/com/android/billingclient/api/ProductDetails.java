// Stand-in for Google Play Billing: the Play Store's billing service is not on this machine.
package com.android.billingclient.api;

public final class ProductDetails {
  public static final class OneTimePurchaseOfferDetails {
    private final String formattedPrice;
    OneTimePurchaseOfferDetails(String formattedPrice) { this.formattedPrice = formattedPrice; }
    public String getFormattedPrice() { return formattedPrice; }
  }

  final String productId;
  private final OneTimePurchaseOfferDetails offer;

  ProductDetails(String productId, String formattedPrice) {
    this.productId = productId;
    this.offer = new OneTimePurchaseOfferDetails(formattedPrice);
  }

  public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }
}
