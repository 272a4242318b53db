// Stand-in for Google Play Billing: the Play Store's billing service is not on this machine.
package com.android.billingclient.api;

import java.util.List;

/** Its own builder, as is Product. */
public final class QueryProductDetailsParams {
  List<Product> products;

  public static QueryProductDetailsParams newBuilder() { return new QueryProductDetailsParams(); }

  public QueryProductDetailsParams setProductList(List<Product> products) { this.products = products; return this; }

  public QueryProductDetailsParams build() { return this; }

  public static final class Product {
    String productId;
    String productType;

    public static Product newBuilder() { return new Product(); }

    public Product setProductId(String productId) { this.productId = productId; return this; }

    public Product setProductType(String productType) { this.productType = productType; return this; }

    public Product build() { return this; }
  }
}
