// Stand-in for Play Billing's BillingClient implementation (the billing service of the Play Store
// cannot be had here). It connects at once; product queries answer every queried id with details (a
// one-time offer for INAPP, a monthly subscription offer for SUBS, both at the stand-in price); no
// one pays here, so a purchase flow ends with USER_CANCELED and purchase queries find none, unless a
// test has set a purchase with setPurchase. Answers arrive later on the main thread, as the real
// service's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BillingClientImpl extends BillingClient {
    /**
     * The store's catalogue is not available, so every product has this price.
     */
    private static final long PRICE_AMOUNT_MICROS = 4990000L;
    private static final String PRICE_CURRENCY_CODE = "USD";
    private static final String SUBSCRIPTION_BILLING_PERIOD = "P1M";

    /**
     * Purchases set by tests, with their product type. Consuming one removes it.
     */
    private static final Map<Purchase, String> purchases = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    BillingClientImpl(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * For tests only: the store then owns this purchase of the given product type, so purchase
     * queries return it and a purchase flow for one of its products ends with it.
     */
    public static void setPurchase(String productType, Purchase purchase) {
        synchronized (purchases) {
            purchases.put(purchase, productType);
        }
    }

    /**
     * For tests only: forgets every purchase set with setPurchase.
     */
    public static void clearPurchases() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static List<Purchase> purchasesOf(String productType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (purchases) {
            for (Map.Entry<Purchase, String> entry : purchases.entrySet()) {
                if (entry.getValue().equals(productType)) {
                    list.add(entry.getKey());
                }
            }
        }
        return list;
    }

    private static ProductDetails productDetails(String productId, String productType) {
        String formattedPrice = NumberFormat.getCurrencyInstance(Locale.US).format(PRICE_AMOUNT_MICROS / 1000000.0);
        if (ProductType.SUBS.equals(productType)) {
            ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(formattedPrice,
                    PRICE_AMOUNT_MICROS, PRICE_CURRENCY_CODE, SUBSCRIPTION_BILLING_PERIOD);
            ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(productId,
                    "offer-" + productId, new ProductDetails.PricingPhases(Collections.singletonList(phase)));
            return new ProductDetails(productId, productType, productId, "", null, Collections.singletonList(offer));
        }
        return new ProductDetails(productId, productType, productId, "",
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, PRICE_CURRENCY_CODE), null);
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            productDetailsList.add(productDetails(product.getProductId(), product.getProductType()));
        }
        handler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(productDetailsList)));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> list = purchasesOf(params.getProductType());
        handler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    /**
     * The flow launches; its outcome arrives through the PurchasesUpdatedListener.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        Purchase owned = null;
        synchronized (purchases) {
            for (Purchase purchase : purchases.keySet()) {
                if (purchase.getProducts().contains(productId)) {
                    owned = purchase;
                }
            }
        }
        final Purchase purchase = owned;
        handler.post(() -> {
            if (purchase != null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                        Collections.singletonList(purchase));
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED,
                        "No payment can be made here."), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        synchronized (purchases) {
            Iterator<Purchase> iterator = purchases.keySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                    iterator.remove();
                }
            }
        }
        handler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }
}
