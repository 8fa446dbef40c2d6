// Stand-in for Play Billing's PurchasesUpdatedListener (the billing service of the Play Store cannot be had here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
