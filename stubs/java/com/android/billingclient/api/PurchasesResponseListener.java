// Stand-in for Play Billing's PurchasesResponseListener (the billing service of the Play Store cannot be had here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
