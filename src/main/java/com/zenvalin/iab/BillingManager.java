/*
 * Wraps a Play Billing client. It connects on construction, retries with growing delays, caches
 * product details in a map and turns purchase lists into a state for each product. Purchase lists
 * come from refreshPurchases and from purchase updates after a billing flow, and all of them pass
 * through processPurchaseList. That method checks signatures, consumes items listed as consumable
 * and acknowledges the rest. Price, title and purchase calls read only the cached details, so
 * details must be fetched first. Outcomes go to the optional BillingManagerListener and to two
 * live lists of product ids.
 */
package com.zenvalin.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as the client's purchase, setup and details listener, so every asynchronous
 * result comes back through the four override methods at the end.
 */
public class BillingManager implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, ProductDetailsResponseListener {

    private static final String TAG = "ZenvaLin IAB: " + BillingManager.class.getSimpleName();
    /**
     * Static and bound to the main looper, so every instance shares it and reconnect attempts are
     * posted to the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final BillingClient billingClient;
    private final String signatureBase64;

    /**
     * Set when launchBillingFlow returns OK and cleared in onPurchasesUpdated; while it is set,
     * resume skips refreshing purchases.
     */
    private boolean billingFlowInProcess = false;
    /**
     * True only between a successful setup and the next disconnect; it gates the refresh in
     * resume.
     */
    private boolean billingSetupComplete = false;

    private final BillingManagerListener billingManagerListener;
    /**
     * The three restore flags let onPurchaseHistoryRestored fire once per refresh, after both the
     * in-app and the subscription query have answered, in either order.
     */
    private boolean billingRestorePurchase = false;
    private boolean billingRestorePurchaseIapStatus = false;
    private boolean billingRestorePurchaseSubscriptionStatus = false;

    /**
     * consumeProductIds decides, in processPurchaseList, whether a purchase is consumed rather
     * than acknowledged.
     */
    private List<String> nonConsumeProductIds = new ArrayList<>();
    private List<String> consumeProductIds = new ArrayList<>();
    private List<String> subscriptionProductIds = new ArrayList<>();

    /**
     * State per product. Only setSkuStateFromPurchase creates entries; setSkuState changes entries
     * that already exist.
     */
    private Map<String, SkuState> skuStateMap = new HashMap<>();
    /**
     * Details keyed by product id, filled by onProductDetailsResponse and never cleared, so
     * repeated fetches add to or overwrite earlier entries.
     */
    private Map<String, ProductDetails> productDetailsLiveDataMap = new HashMap<>();
    /**
     * Purchases whose consume call is still pending; it keeps consumePurchase from starting a
     * second consume for the same purchase.
     */
    private final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();

    /**
     * Product ids appended on each acknowledgement or successful consume. The observe methods hand
     * out these lists themselves, so callers see later additions.
     */
    private final List<String> newPurchase = new ArrayList<>();
    private final List<String> purchaseConsumed = new ArrayList<>();
    /**
     * Replaced wholesale by each non-null list passed to processPurchaseList; every purchase
     * getter reads this latest list.
     */
    private List<Purchase> purchasedProducts = new ArrayList<>();

    /**
     * Next reconnect delay. It doubles after each scheduled retry, up to the maximum, and returns
     * to the start value on a successful setup.
     */
    private long reconnectMilliseconds = Constants.RECONNECT_TIMER_START_MILLISECONDS;

    /**
     * Builds a client that reports to this object, allows pending one-time purchases and
     * reconnects on its own, then starts connecting at once. onBillingSetupFinished reports the
     * outcome later.
     */
    public BillingManager(Context context, String signatureBase64, BillingManagerListener billingManagerListener) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection()
                .build();
        billingClient.startConnection(this);
        this.signatureBase64 = signatureBase64;
        this.billingManagerListener = billingManagerListener;
    }

    public boolean isInitialized() {
        return billingSetupComplete;
    }

    /**
     * Remembers the ids and requests their details; the results land in onProductDetailsResponse,
     * not here.
     */
    public void fetchNonConsumeProductDetails(List<String> productIds) {
        this.nonConsumeProductIds = productIds;
        queryProductDetailsAsync(productIds, BillingClient.ProductType.INAPP);
    }

    /**
     * Sends the same in-app query as the non-consumable fetch. The stored ids are what later make
     * processPurchaseList consume these products rather than acknowledge them.
     */
    public void fetchConsumeProductDetails(List<String> productIds) {
        this.consumeProductIds = productIds;
        queryProductDetailsAsync(productIds, BillingClient.ProductType.INAPP);
    }

    /**
     * Subscriptions are queried with the SUBS type, and their results merge into the same details
     * map as in-app products.
     */
    public void fetchSubscriptionProductDetails(List<String> productIds) {
        this.subscriptionProductIds = productIds;
        queryProductDetailsAsync(productIds, BillingClient.ProductType.SUBS);
    }

    /**
     * Builds one query entry per id, all of the same type, and sends them in a single request
     * whose answer goes to onProductDetailsResponse.
     */
    private void queryProductDetailsAsync(List<String> productIds, String productType) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, this);
    }

    public final List<String> observeNewPurchases() {
        return newPurchase;
    }

    public final List<String> observeConsumedPurchases() {
        return purchaseConsumed;
    }

    /**
     * True only for acknowledged purchases. A product with no entry, or one that is pending or
     * unacknowledged, counts as not purchased.
     */
    public boolean isPurchased(String productId) {
        SkuState purchaseState = skuStateMap.get(productId);
        return purchaseState == SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;
    }

    private boolean canPurchaseFromProductDetails(SkuState purchaseState) {
        return purchaseState == SkuState.SKU_STATE_UNPURCHASED;
    }

    /**
     * Needs both cached details and a known state equal to unpurchased. A product never seen in
     * any purchase list has no state entry, so this returns false even when its details are
     * loaded.
     */
    public boolean canPurchase(String productId) {
        ProductDetails productDetails = productDetailsLiveDataMap.get(productId);
        SkuState purchaseState = skuStateMap.get(productId);
        return purchaseState != null && productDetails != null && canPurchaseFromProductDetails(purchaseState);
    }

    /**
     * Collects ids from acknowledged purchases only. One purchase may add several ids, and
     * duplicates are kept.
     */
    public List<String> getListPurchasedProducts() {
        List<String> productIds = new ArrayList<>();
        for (Purchase purchase : purchasedProducts) {
            if (purchase.isAcknowledged()) {
                productIds.addAll(purchase.getProducts());
            }
        }
        return productIds;
    }

    /**
     * Applies the same filter but keeps only auto-renewing purchases, so a subscription whose
     * renewal is off drops out.
     */
    public List<String> getListPurchasedSubscriptions() {
        List<String> productIds = new ArrayList<>();
        for (Purchase purchase : purchasedProducts) {
            if (purchase.isAcknowledged() && purchase.isAutoRenewing()) {
                productIds.addAll(purchase.getProducts());
            }
        }
        return productIds;
    }

    /**
     * Returns a new list, so callers may change it without touching purchasedProducts.
     */
    public List<Purchase> getListPurchaseDetails() {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : purchasedProducts) {
            if (purchase.isAcknowledged()) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }

    /**
     * Unlike the list getters, this does not check acknowledgement. It returns the first purchase
     * naming the id, or null when none does.
     */
    public Purchase getPurchaseDetails(String productId) {
        for (Purchase purchase : purchasedProducts) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    public ProductDetails getProductDetails(String productId) {
        return productDetailsLiveDataMap.get(productId);
    }

    /**
     * Ids without cached details are skipped, so the result can be shorter than the input.
     */
    public List<ProductDetails> getListProductDetails(List<String> productIds) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        for (String productId : productIds) {
            ProductDetails productDetails = getProductDetails(productId);
            if (productDetails != null) {
                productDetailsList.add(productDetails);
            }
        }
        return productDetailsList;
    }

    /**
     * Returns null until the product's details have been fetched.
     */
    public final String getProductTitle(String productId) {
        ProductDetails productDetails = productDetailsLiveDataMap.get(productId);
        return productDetails != null ? productDetails.getTitle() : null;
    }

    /**
     * For a subscription, keeps the last offer whose base plan id equals the product id and reads
     * the currency of that offer's first pricing phase. With no such offer it falls through and
     * returns null. In-app products read the currency of the one-time offer.
     */
    public final String getProductPriceCurrencyCode(String productId) {
        ProductDetails productDetails = productDetailsLiveDataMap.get(productId);
        if (productDetails != null) {
            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                ProductDetails.SubscriptionOfferDetails details = null;
                if (subscriptionOfferDetails == null) {
                    return null;
                }
                for (ProductDetails.SubscriptionOfferDetails offerDetails : subscriptionOfferDetails) {
                    if (offerDetails.getBasePlanId().equals(productId)) {
                        details = offerDetails;
                    }
                }
                if (details != null) {
                    return details.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                }
            }
            if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (oneTimePurchaseOfferDetails != null) {
                    return oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                }
            }
        }
        return null;
    }

    /**
     * For a subscription, scans the first offer's pricing phases and keeps the last one with a
     * positive price, skipping free phases. For example, phases priced 0 and then 4990000 micros
     * yield the second phase's formatted price. When every phase is free, it returns null.
     */
    public final String getProductPrice(String productId) {
        ProductDetails productDetails = productDetailsLiveDataMap.get(productId);
        if (productDetails != null) {
            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails().get(0);
                ProductDetails.PricingPhase pricingPhase = null;
                for (ProductDetails.PricingPhase phase : subscriptionOfferDetails.getPricingPhases().getPricingPhaseList()) {
                    if (phase.getPriceAmountMicros() > 0) {
                        pricingPhase = phase;
                    }
                }
                if (pricingPhase != null) {
                    return pricingPhase.getFormattedPrice();
                }
            }
            if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (oneTimePurchaseOfferDetails != null) {
                    return oneTimePurchaseOfferDetails.getFormattedPrice();
                }
            }
        }
        return null;
    }

    public final String getProductDescription(String productId) {
        ProductDetails productDetails = productDetailsLiveDataMap.get(productId);
        return productDetails != null ? productDetails.getDescription() : null;
    }

    /**
     * Starts both purchase queries at once. Each callback marks its side done and passes its list,
     * or null when the list is empty or the query failed, to processPurchaseList, which reports
     * restore completion once both marks are set.
     */
    public void refreshPurchases() {
        billingRestorePurchase = true;
        // Both side flags start false, so onPurchaseHistoryRestored waits until each query's
        // callback has set its own flag.
        billingRestorePurchaseIapStatus = false;
        billingRestorePurchaseSubscriptionStatus = false;

        QueryPurchasesParams inApp = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(inApp, (billingResult, list) -> {
            billingRestorePurchaseIapStatus = true;
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                processPurchaseList(null);
            } else {
                // An empty list becomes null, which processPurchaseList treats as nothing to
                // process; purchasedProducts and the states stay unchanged.
                processPurchaseList(list.size() > 0 ? list : null);
            }
        });

        QueryPurchasesParams subscription = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(subscription, (billingResult, list) -> {
            billingRestorePurchaseSubscriptionStatus = true;
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Problem getting subscriptions: " + billingResult.getDebugMessage());
                processPurchaseList(null);
            } else {
                processPurchaseList(list.size() > 0 ? list : null);
            }
        });

        Log.d(TAG, "Refreshing purchases started.");
    }

    @Deprecated
    private List<Purchase> getPurchases(String[] productIds, String productType) {
        final List<Purchase> purchasesList = new LinkedList<>();
        // Any type other than SUBS is queried as in-app.
        String ourProductType = productType.equals(BillingClient.ProductType.SUBS) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(ourProductType).build();
        billingClient.queryPurchasesAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
            } else {
                for (Purchase purchase : list) {
                    for (String productId : productIds) {
                        for (String productId2 : purchase.getProducts()) {
                            if (productId2.equals(productId) && !purchasesList.contains(purchase)) {
                                purchasesList.add(purchase);
                            }
                        }
                    }
                }
            }
        });

        return purchasesList;
    }

    /**
     * Consumes the first in-app purchase that contains the id. The return inside the loop leaves
     * the callback, so the not-found log runs only when no match was found or the query failed.
     */
    public void consumeInAppPurchase(String productId) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    for (String productId2 : purchase.getProducts()) {
                        if (productId2.equals(productId)) {
                            consumePurchase(purchase);
                            return;
                        }
                    }
                }
            } else {
                Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
            }
            Log.e(TAG, "Unable to consume Product: " + productId + " Product not found.");
        });
    }

    /**
     * Maps the purchase state to a SkuState for every product in the purchase, creating entries as
     * needed. A purchased but unacknowledged item gets SKU_STATE_PURCHASED, which isPurchased does
     * not count.
     */
    private void setSkuStateFromPurchase(Purchase purchase) {
        for (String productId : purchase.getProducts()) {
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    if (purchase.isAcknowledged()) {
                        skuStateMap.put(productId, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                    } else {
                        skuStateMap.put(productId, SkuState.SKU_STATE_PURCHASED);
                    }
                    break;
                case Purchase.PurchaseState.PENDING:
                    skuStateMap.put(productId, SkuState.SKU_STATE_PENDING);
                    break;
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    skuStateMap.put(productId, SkuState.SKU_STATE_UNPURCHASED);
                    break;
                default:
                    Log.e(TAG, "Purchase in unknown state: " + purchase.getPurchaseState());
                    break;
            }
        }
    }

    /**
     * Updates only products already in the map. An unknown id is logged and left absent, so these
     * callbacks cannot create states.
     */
    private void setSkuState(String productId, SkuState skuState) {
        SkuState oldSkuState = skuStateMap.get(productId);
        if (oldSkuState == null) {
            Log.e(TAG, "Unknown SKU " + productId + ". Check to make sure SKU matches SKUS in the Play developer console.");
        } else {
            skuStateMap.put(productId, skuState);
        }
    }

    /**
     * Pending and other non-purchased entries only get their state recorded. Purchased ones need a
     * valid signature; they then get their state and are consumed when their products are in
     * consumeProductIds, or acknowledged if not yet acknowledged. Purchased non-consumables that
     * are already acknowledged need no further call.
     */
    private void processPurchaseList(List<Purchase> purchases) {
        if (purchases != null) {
            this.purchasedProducts = purchases;
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (isSignatureValid(purchase)) {
                        setSkuStateFromPurchase(purchase);
                        // Scans products in order: a consumable sets the flag, and a
                        // non-consumable after a consumable clears it and stops. With consumables
                        // c1 and c2 and non-consumable n1, the list [c1, n1] ends false and the
                        // purchase takes the acknowledge path, while [c1, c2] stays true and is
                        // consumed.
                        boolean containsConsumable = false;
                        for (String productId : purchase.getProducts()) {
                            if (consumeProductIds.contains(productId)) {
                                containsConsumable = true;
                            } else if (containsConsumable) {
                                Log.e(TAG, "Purchase cannot contain a mixture of consumable" + "and non-consumable items: " + purchase.getProducts().toString());
                                containsConsumable = false;
                                break;
                            }
                        }
                        if (containsConsumable) {
                            consumePurchase(purchase);
                        } else if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            // On success the states move to acknowledged and the listener hears of
                            // the purchase. On failure nothing is changed or reported, so a later
                            // list holding the same unacknowledged purchase tries again.
                            billingClient.acknowledgePurchase(params, billingResult -> {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    for (String productId1 : purchase.getProducts()) {
                                        setSkuState(productId1, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                                    }
                                    newPurchase.addAll(purchase.getProducts());
                                    if (billingManagerListener != null) {
                                        billingManagerListener.onProductPurchased(purchase);
                                    }
                                }
                            });
                        }
                    } else {
                        // A purchase that fails the check gets no state update and no consume or
                        // acknowledge call.
                        Log.e(TAG, "Invalid signature on purchase. Check to make sure " + "your public key is correct.");
                    }
                } else {
                    setSkuStateFromPurchase(purchase);
                }
            }
        } else {
            Log.d(TAG, "Empty purchase list.");
        }
        // Runs after every list, including empty or failed ones, so the restore notice fires when
        // the second refresh callback arrives. It is then disarmed until the next
        // refreshPurchases.
        if (billingRestorePurchase && billingRestorePurchaseIapStatus && billingRestorePurchaseSubscriptionStatus) {
            billingRestorePurchase = false;
            if (billingManagerListener != null) {
                billingManagerListener.onPurchaseHistoryRestored();
            }
        }
    }

    /**
     * Returns early when a consume for this purchase is pending. On success the products go back
     * to unpurchased so they can be bought again, and they are appended to both purchaseConsumed
     * and newPurchase. On failure the error goes to the listener.
     */
    private void consumePurchase(Purchase purchase) {
        if (purchaseConsumptionInProcess.contains(purchase)) {
            return;
        }
        purchaseConsumptionInProcess.add(purchase);
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            // Removed before the result is checked, so a later call can retry a failed consume.
            purchaseConsumptionInProcess.remove(purchase);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Consumption successful. Delivering entitlement.");
                purchaseConsumed.addAll(purchase.getProducts());
                for (String productId : purchase.getProducts()) {
                    setSkuState(productId, SkuState.SKU_STATE_UNPURCHASED);
                }
                newPurchase.addAll(purchase.getProducts());
            } else {
                Log.e(TAG, "Error while consuming: " + debugMessage);
                reportBillingError(responseCode, debugMessage);
            }
            Log.d(TAG, "End consumption flow.");
        });
    }

    /**
     * Without old ids, launches a flow for the cached details of newProductId, using the first
     * offer's token for subscriptions. With old ids, it first queries current subscriptions and
     * collects, without duplicates, those containing any old id. Exactly one match launches a
     * replacement flow with that purchase's token; no match launches nothing, and several are only
     * logged. The details must already be cached.
     */
    public void purchase(Activity activity, String newProductId, String... oldProductIds) {
        ProductDetails productDetails = productDetailsLiveDataMap.get(newProductId);
        if (oldProductIds != null && oldProductIds.length > 0) {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
            billingClient.queryPurchasesAsync(params, (billingResult, list) -> {
                List<Purchase> purchasesList = new LinkedList<>();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        for (String productId : oldProductIds) {
                            for (String skuListContained : purchase.getProducts()) {
                                if (skuListContained.equals(productId) && !purchasesList.contains(purchase)) {
                                    purchasesList.add(purchase);
                                }
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                }
                BillingFlowParams.ProductDetailsParams detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
                List<BillingFlowParams.ProductDetailsParams> flowParams = new ArrayList<>();
                flowParams.add(detailsParams);
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setProductDetailsParamsList(flowParams);
                switch (purchasesList.size()) {
                    case 0:
                        // No existing subscription for this group, so there is nothing to upgrade.
                        break;
                    case 1:
                        // There is an existing subscription for this group, so we can upgrade.
                        Purchase oldPurchase = purchasesList.get(0);
                        builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(oldPurchase.getPurchaseToken())
                                .build());
                        BillingResult result = billingClient.launchBillingFlow(activity, builder.build());
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            billingFlowInProcess = true;
                        } else {
                            Log.e(TAG, "Billing failed: + " + result.getDebugMessage());
                        }
                        break;
                    default:
                        // There is more than one existing subscription for this group, so we can't upgrade.
                        Log.e(TAG, purchasesList.size() + " subscriptions subscribed to. Upgrade not possible.");
                        break;
                }
            });
        } else {
            ProductDetails.SubscriptionOfferDetails selectedOfferDetails;
            BillingFlowParams.ProductDetailsParams detailsParams;
            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                selectedOfferDetails = productDetails.getSubscriptionOfferDetails().get(0);
                detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(selectedOfferDetails.getOfferToken())
                        .build();
            } else {
                detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
            }
            List<BillingFlowParams.ProductDetailsParams> flowParams = new ArrayList<>();
            flowParams.add(detailsParams);
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setProductDetailsParamsList(flowParams);
            BillingResult result = billingClient.launchBillingFlow(activity, builder.build());
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                billingFlowInProcess = true;
            } else {
                Log.e(TAG, "Billing failed: + " + result.getDebugMessage());
            }
        }
    }

    public boolean getBillingFlowInProcess() {
        return billingFlowInProcess;
    }

    /**
     * Passes the purchase's original JSON, its signature and the constructor's key string to
     * Security.verifyPurchase; that result alone decides whether processPurchaseList acts on a
     * purchased item.
     */
    private boolean isSignatureValid(Purchase purchase) {
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature(), signatureBase64);
    }

    /**
     * Wraps the debug message in a Throwable so the listener gets one error shape from every
     * source.
     */
    private void reportBillingError(int responseCode, String debugMessage) {
        reportBillingError(responseCode, new Throwable(debugMessage));
    }

    /**
     * Drops the error when no listener was given.
     */
    private void reportBillingError(int responseCode, Throwable throwable) {
        if (billingManagerListener != null) {
            billingManagerListener.onBillingError(responseCode, throwable);
        }
    }

    /**
     * Runs only when this object is added as an observer to a lifecycle. It refreshes purchases on
     * each resume once setup is done, but not while a billing flow is open, since
     * onPurchasesUpdated delivers that flow's result.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d(TAG, "ON_RESUME");
        boolean flowInProcess = billingFlowInProcess;
        if (billingSetupComplete && !flowInProcess) {
            refreshPurchases();
        }
    }

    /**
     * Merges every returned product into the details map, then hands the listener all cached
     * details, not just this batch. An OK answer with no products is only logged. Service,
     * availability, developer and generic errors go to the listener, cancellation is only logged,
     * and any other code is logged as unexpected.
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsQueryResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        List<ProductDetails> productDetailsList = productDetailsQueryResult.getProductDetailsList();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    for (ProductDetails productDetails : productDetailsList) {
                        String productId = productDetails.getProductId();
                        productDetailsLiveDataMap.put(productId, productDetails);
                    }
                    if (billingManagerListener != null) {
                        billingManagerListener.onProductDetailsResponse(new ArrayList<>(productDetailsLiveDataMap.values()));
                    }
                } else {
                    Log.e(TAG, "onProductDetailsResponse: Found null or empty ProductDetails. " + "Check to see if the products you requested are correctly published " + "in the Google Play Console.");
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                reportBillingError(responseCode, debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * An OK answer with a list goes to processPurchaseList and returns before the flow flag is
     * cleared; every other path, including OK with a null list, clears it. Cancellation and errors
     * reach onBillingError, while an already-owned item calls onProductAlreadyPurchased instead.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    processPurchaseList(purchases);
                    return;
                } else {
                    Log.d(TAG, "Null Purchase List Returned from OK response!");
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                reportBillingError(responseCode, debugMessage);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                if (billingManagerListener != null) {
                    billingManagerListener.onProductAlreadyPurchased();
                }
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " + "does not recognize the configuration. If you are just getting started, " + "make sure you have configured the application correctly in the " + "Google Play Console. The SKU product ID must match and the APK you " + "are using must be signed with release keys.");
                reportBillingError(responseCode, debugMessage);
                break;
            default:
                Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
                reportBillingError(responseCode, debugMessage);
        }
        billingFlowInProcess = false;
    }

    /**
     * Marks setup as not complete, which stops resume from refreshing, and schedules a reconnect.
     */
    @Override
    public void onBillingServiceDisconnected() {
        billingSetupComplete = false;
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    /**
     * Success resets the backoff, marks setup complete and notifies the listener; any other code
     * schedules another connection attempt.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            reconnectMilliseconds = Constants.RECONNECT_TIMER_START_MILLISECONDS;
            billingSetupComplete = true;
            if (billingManagerListener != null) {
                billingManagerListener.onBillingInitialized();
            }
        } else {
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    /**
     * Posts a reconnect after the current delay, then doubles the delay for next time, capped at
     * the maximum. Starting from S, consecutive failures wait S, 2S, 4S and so on up to the cap,
     * and a successful setup resets the delay to S.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(() -> billingClient.startConnection(BillingManager.this),
                reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, Constants.RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }
}
