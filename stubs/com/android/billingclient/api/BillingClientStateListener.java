// Stand-in for Google Play Billing: the Play Store's billing service is not on this machine.
package com.android.billingclient.api;

public interface BillingClientStateListener {
  void onBillingSetupFinished(BillingResult result);

  void onBillingServiceDisconnected();
}
