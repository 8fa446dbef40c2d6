/*
 * Wraps one BillingManager behind a process-wide singleton, exposing purchase, subscription,
 * restore and product-detail queries, and relays BillingManager callbacks to a single registered
 * InAppPurchaseListener. initialize must run before the purchase, query and lookup methods, since
 * they all dereference billingManager, which stays null until then. Detail lookups filter
 * BillingManager's results by Play product type ("inapp" or "subs"). The productId stored by
 * purchase is shared with onBillingError, which reports it to the listener and then clears it.
 */
package com.zenvalin.magazine.managers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zenvalin.iab.BillingManager;
import com.zenvalin.iab.BillingManagerListener;
import com.zenvalin.magazine.models.Settings;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Wrapper around BillingManager
 */
public class InAppPurchaseManager implements BillingManagerListener {

    private static final String TAG = "InAppManager";

    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    private static final InAppPurchaseManager ourInstance = new InAppPurchaseManager();

    /**
     * Product type strings as returned by ProductDetails.getProductType(); the lookups below
     * compare against these to tell one-time products from subscriptions.
     */
    private static final String IN_APP_BILLING_SKU_TYPE_PRODUCT = "inapp";
    private static final String IN_APP_BILLING_SKU_TYPE_SUBSCRIPTION = "subs";

    /**
     * Labels returned by getProductType, distinct from the billing library's type strings above.
     */
    private static final String SKU_TYPE_PRODUCT = "product";
    private static final String SKU_TYPE_SUBSCRIPTION = "subscription";

    /**
     * Null until initialize; each call to initialize replaces it with a new BillingManager.
     */
    private BillingManager billingManager;

    /**
     * Holds at most one listener; setting a new one replaces the old, and each callback checks it
     * for null.
     */
    private InAppPurchaseListener inAppPurchaseListener;

    /**
     * Only purchase sets this; onBillingError passes it to the listener and then resets it to
     * null.
     */
    private String productId;

    public static InAppPurchaseManager getInstance() {return ourInstance;}

    public void setInAppPurchaseListener(InAppPurchaseListener inAppPurchaseListener) {
        this.inAppPurchaseListener = inAppPurchaseListener;
    }

    private InAppPurchaseManager() {
    }

    public void initialize(Context context) {
        // Registers this object as the BillingManager's listener, so the callbacks below receive
        // its events.
        billingManager = new BillingManager(context, Settings.getInstance()
                .getGooglePlayLicenseKey(), this);
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public void purchase(Activity activity, String productId) {
        // Recorded before the flow starts so that a later onBillingError can report which product
        // failed.
        this.productId = productId;
        billingManager.purchase(activity, productId);
    }

    public void subscribe(Activity activity, String productId) {
        // Uses the same BillingManager call as purchase but does not record productId.
        billingManager.purchase(activity, productId);
    }

    public void consumePurchase(String productId) {
        billingManager.consumeInAppPurchase(productId);
    }

    public void restorePurchases() {
        billingManager.refreshPurchases();
    }

    public void fetchPurchasesProductDetails(ArrayList<String> listProductId) {
        billingManager.fetchNonConsumeProductDetails(listProductId);
    }

    public void fetchSubscriptionsProductDetails(ArrayList<String> listProductSubId) {
        billingManager.fetchSubscriptionProductDetails(listProductSubId);
    }

    public ProductDetails getPurchaseProductDetails(String productId) {
        final ProductDetails productDetails = billingManager.getProductDetails(productId);
        // Returns null both for an unknown id and for a subscription id, so callers cannot tell
        // the two apart.
        if (productDetails == null || !productDetails.getProductType().equals(IN_APP_BILLING_SKU_TYPE_PRODUCT)) {
            return null;
        }
        return productDetails;
    }

    public List<ProductDetails> getPurchasesProductDetails(ArrayList<String> productIdList) {
        List<ProductDetails> productDetailsList = billingManager.getListProductDetails(productIdList);
        List<ProductDetails> productDetailsInAppList = new ArrayList<>();
        // Keeps only one-time products, skipping null entries, in the order BillingManager
        // returned them.
        for (ProductDetails productDetails : productDetailsList) {
            if (productDetails != null &&
                    productDetails.getProductType().equals(IN_APP_BILLING_SKU_TYPE_PRODUCT)) {
                productDetailsInAppList.add(productDetails);
            }
        }
        return productDetailsInAppList;
    }

    public ProductDetails getSubscriptionProductDetails(String productId) {
        final ProductDetails productDetails = billingManager.getProductDetails(productId);
        if (productDetails == null || !productDetails.getProductType().equals(IN_APP_BILLING_SKU_TYPE_SUBSCRIPTION)) {
            return null;
        }
        return productDetails;
    }

    public List<ProductDetails> getSubscriptionsProductDetails(ArrayList<String> productSubIdList) {
        List<ProductDetails> productDetailsList = billingManager.getListProductDetails(productSubIdList);
        List<ProductDetails> productDetailsSubList = new ArrayList<>();
        for (ProductDetails productDetails : productDetailsList) {
            // Keeps only subscription entries, preserving BillingManager's order.
            if (productDetails.getProductType().equals(IN_APP_BILLING_SKU_TYPE_SUBSCRIPTION)) {
                productDetailsSubList.add(productDetails);
            }
        }
        return productDetailsSubList;
    }

    public List<String> getListPurchasedProducts() {
        return billingManager.getListPurchasedProducts();
    }

    public List<String> getListPurchasedSubscriptions() {
        return billingManager.getListPurchasedSubscriptions();
    }

    public List<Purchase> getListPurchaseDetails() {
        return billingManager.getListPurchaseDetails();
    }

    public Purchase getPurchaseDetails(String productId) {
        return billingManager.getPurchaseDetails(productId);
    }

    public Purchase getSubscriptionDetails(String productId) {
        // Same lookup as getPurchaseDetails; subscriptions and products share one purchase store.
        return billingManager.getPurchaseDetails(productId);
    }

    public boolean isPurchased(String productId) {
        return billingManager.isPurchased(productId);
    }

    public boolean isSubscribed(String productId) {
        // Delegates to the same isPurchased check as isPurchased.
        return billingManager.isPurchased(productId);
    }

    public String getProductType(String productId) {
        // Any id without cached subscription details, including one whose details were never
        // fetched, is reported as a product.
        ProductDetails productDetails = getSubscriptionProductDetails(productId);
        return productDetails != null ? SKU_TYPE_SUBSCRIPTION : SKU_TYPE_PRODUCT;
    }

    public double getProductPrice(String productId) {
        String formattedPrice = billingManager.getProductPrice(productId);
        if (formattedPrice != null) {
            // Drops everything from the first period on, then strips non-digits: "$4.99" becomes
            // "$4", then "4", giving 4.0. If no digits precede the first period, the result is
            // empty and Double.parseDouble throws NumberFormatException.
            String integerPart = formattedPrice.split("\\.")[0].replaceAll("[^0-9]", "");
            return Double.parseDouble(integerPart);
        } else {
            // No cached price yields 0.
            return 0;
        }
    }

    public String getProductFormattedPrice(String productId) {
        return billingManager.getProductPrice(productId);
    }

    public String getLocalePrice(String productId) {
        // The device's primary system locale supplies the fallback currency; it is computed even
        // when BillingManager has a code.
        Locale currentLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        String localCurrencyCode = Currency.getInstance(currentLocale).getCurrencyCode();
        String currencyCode = billingManager.getProductPriceCurrencyCode(productId);
        // Returns a currency code, not a price: the billing currency when known, otherwise the
        // locale's currency code.
        return currencyCode != null ? currencyCode : localCurrencyCode;
    }

    public boolean isSubscriptionFreeTrial(String productId) {
        final ProductDetails productDetails = getSubscriptionProductDetails(productId);
        // This and the next two checks return false when details are missing, not a subscription,
        // or have no offers.
        if (productDetails == null) return false;
        if (!productDetails.getProductType().equals(IN_APP_BILLING_SKU_TYPE_SUBSCRIPTION))
            return false;
        if (productDetails.getSubscriptionOfferDetails() == null) return false;
        // Look for a zero-price phase in the first offer
        ProductDetails.PricingPhase pricingPhase = null;
        // Only the first subscription offer's pricing phases are checked.
        List<ProductDetails.PricingPhase> pricingPhaseList =
                productDetails.getSubscriptionOfferDetails().get(0)
                        .getPricingPhases()
                        .getPricingPhaseList();
        // Any phase priced at zero micros counts as a free trial; the loop keeps the last such
        // phase.
        for (ProductDetails.PricingPhase phase : pricingPhaseList) {
            if (phase.getPriceAmountMicros() == 0) {
                pricingPhase = phase;
            }
        }
        return pricingPhase != null;
    }

    public String getSubscriptionFreeTrialPeriod(String productId) {
        final ProductDetails subscriptionProductDetails = getSubscriptionProductDetails(productId);
        if (subscriptionProductDetails == null) return null;
        if (!subscriptionProductDetails.getProductType().equals(IN_APP_BILLING_SKU_TYPE_SUBSCRIPTION))
            return null;
        if (subscriptionProductDetails.getSubscriptionOfferDetails() == null) return null;

        // Mirrors isSubscriptionFreeTrial's search but returns the zero-price phase's billing
        // period instead of a flag.
        ProductDetails.PricingPhase pricingPhase = null;
        List<ProductDetails.PricingPhase> pricingPhaseList =
                subscriptionProductDetails.getSubscriptionOfferDetails().get(0)
                        .getPricingPhases()
                        .getPricingPhaseList();
        for (ProductDetails.PricingPhase phase : pricingPhaseList) {
            if (phase.getPriceAmountMicros() == 0) {
                pricingPhase = phase;
            }
        }
        // The billing period is an ISO 8601 duration string such as "P7D"; null means no free
        // phase was found.
        return pricingPhase != null ? pricingPhase.getBillingPeriod() : null;
    }

    public boolean isInitialized() {
        // Requires initialize to have run, since billingManager is null before that.
        return billingManager.isInitialized();
    }

    //Billing Listeners
    @Override
    public void onProductPurchased(Purchase purchase) {
        // Events arriving while no listener is set are dropped, not queued.
        if (inAppPurchaseListener != null) {
            inAppPurchaseListener.onProductPurchased(purchase);
        }
    }

    @Override
    public void onProductAlreadyPurchased() {
        if (inAppPurchaseListener != null) {
            inAppPurchaseListener.onProductAlreadyPurchased();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        if (inAppPurchaseListener != null) {
            inAppPurchaseListener.onPurchaseHistoryRestored();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (inAppPurchaseListener != null) {
            // Passes the product id recorded by purchase, or null if none was recorded.
            inAppPurchaseListener.onBillingError(productId, errorCode, error);
        }
        // Cleared after reporting so a later error does not carry this product's id.
        productId = null;
        Log.e(TAG, "BillingProcessor onBillingError, errorCode = " + errorCode + " , error = " + error);
        // Recorded as a warning in the app log in addition to Logcat.
        LogManager.getInstance().addLog("warning", "InAppPurchaseManager",
                "onBillingError: errorCode = " + errorCode + " , error = " + error);
    }

    /**
     * Initialization is not forwarded to the listener; callers can poll isInitialized instead.
     */
    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductDetailsResponse(List<ProductDetails> productDetailsList) {
        if (inAppPurchaseListener != null) {
            // Forwards the list exactly as BillingManager delivered it, without the type filtering
            // the getters apply.
            inAppPurchaseListener.onProductDetailsResponse(productDetailsList);
        }
    }


    /**
     * Callbacks for the UI layer; onBillingError adds the product id that BillingManager's own
     * callback lacks.
     */
    public interface InAppPurchaseListener {
        void onProductPurchased(Purchase purchase);

        void onProductAlreadyPurchased();

        void onPurchaseHistoryRestored();

        void onBillingError(String productId, int errorCode, Throwable error);

        void onProductDetailsResponse(List<ProductDetails> productDetailsList);
    }
}
