// Stand-in for Play Billing's ProductDetailsResponseListener (the billing service of the Play Store cannot be had here).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
