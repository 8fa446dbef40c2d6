/*
 * Callbacks that BillingManager invokes for setup, product details, purchases, restore completion
 * and errors; each call is skipped when no listener was passed in.
 */
package com.zenvalin.iab;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingManagerListener {
    void onProductPurchased(Purchase purchase);
    void onProductAlreadyPurchased();
    void onPurchaseHistoryRestored();
    void onBillingInitialized();
    void onProductDetailsResponse(List<ProductDetails> productDetailsList);
    void onBillingError(int responseCode, Throwable error);
}
