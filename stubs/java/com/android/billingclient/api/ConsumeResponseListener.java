// Stand-in for Play Billing's ConsumeResponseListener (the billing service of the Play Store cannot be had here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
