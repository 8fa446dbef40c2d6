// Stand-in for Play Billing's BillingClientStateListener (the billing service of the Play Store cannot be had here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
