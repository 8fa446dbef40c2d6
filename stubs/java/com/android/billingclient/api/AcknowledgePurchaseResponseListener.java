// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (the billing service of the Play Store cannot be had here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
