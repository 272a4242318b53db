// Stand-in for Google Play Billing: the Play Store's billing service is not on this machine.
package com.android.billingclient.api;

import java.util.List;

/** Its own builder, as is ProductDetailsParams. */
public final class BillingFlowParams {
  List<ProductDetailsParams> productDetails;

  public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }

  public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) { this.productDetails = list; return this; }

  public BillingFlowParams build() { return this; }

  public static final class ProductDetailsParams {
    ProductDetails productDetails;

    public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }

    public ProductDetailsParams setProductDetails(ProductDetails details) { this.productDetails = details; return this; }

    public ProductDetailsParams build() { return this; }
  }
}
