// Stand-in for Google Play Billing: the Play Store's billing service is not on this machine.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
  public static final class PurchaseState {
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;
  }

  private final String product;
  private final String token;
  private final int state;
  volatile boolean acknowledged;

  Purchase(String product, String token, int state) {
    this.product = product;
    this.token = token;
    this.state = state;
  }

  public List<String> getProducts() { return List.of(product); }

  public String getPurchaseToken() { return token; }

  public int getPurchaseState() { return state; }

  public boolean isAcknowledged() { return acknowledged; }
}
