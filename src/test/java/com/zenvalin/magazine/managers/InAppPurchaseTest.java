/*
 * Drives the in-app purchase manager through one session under Robolectric: initialize, query
 * product details, start a purchase nobody pays for, then restore purchases. Billing results
 * arrive on the main looper, so each call that reaches billing is followed by idling that looper
 * before any assertion. Without that step the listener would still hold its initial values. A
 * recording listener captures the callbacks so the test can check what the manager reported and
 * against which product.
 */
package com.zenvalin.magazine.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {


    /**
     * Records what InAppPurchaseManager passes on to its listener.
     */
    private static class RecordingListener implements InAppPurchaseManager.InAppPurchaseListener {
        /**
         * Collects each reported purchase in arrival order; still empty at the end means no
         * purchase was ever reported.
         */
        final List<Purchase> purchases = new ArrayList<>();
        /**
         * Stays null until a details response arrives, and each response replaces the list rather
         * than adding to it.
         */
        List<ProductDetails> productDetails;
        boolean historyRestored;
        String errorProductId;
        /**
         * Stays 0 until onBillingError is called, so a nonzero value proves an error was reported.
         */
        int errorCode;

        @Override
        public void onProductPurchased(Purchase purchase) {
            purchases.add(purchase);
        }

        /**
         * Left empty because the test never checks the already-purchased case.
         */
        @Override
        public void onProductAlreadyPurchased() {
        }

        @Override
        public void onPurchaseHistoryRestored() {
            historyRestored = true;
        }

        @Override
        public void onBillingError(String productId, int errorCode, Throwable error) {
            errorProductId = productId;
            this.errorCode = errorCode;
        }

        @Override
        public void onProductDetailsResponse(List<ProductDetails> productDetailsList) {
            productDetails = productDetailsList;
        }
    }

    /**
     * Billing answers arrive later on the main thread.
     */
    private static void deliverBillingAnswers() {
        // Runs the tasks queued on the main looper so pending billing callbacks reach the listener
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queriedProductsArePricedAndAnUnpaidPurchaseEndsAsCanceled() {
        InAppPurchaseManager manager = InAppPurchaseManager.getInstance();
        RecordingListener listener = new RecordingListener();
        // The listener is set before initialize so that callbacks raised during setup are not
        // missed.
        manager.setInAppPurchaseListener(listener);
        manager.initialize(RuntimeEnvironment.getApplication());
        deliverBillingAnswers();
        assertTrue(manager.isInitialized());

        manager.fetchPurchasesProductDetails(new ArrayList<>(Arrays.asList("issue_2024_05")));
        manager.fetchSubscriptionsProductDetails(new ArrayList<>(Arrays.asList("monthly")));
        deliverBillingAnswers();

        // The listener gets every product known so far, one-time and subscription alike.
        assertEquals(2, listener.productDetails.size());
        // Lookups are split by product type, so each id is found only by the getter for its own
        // kind.
        assertNotNull(manager.getPurchaseProductDetails("issue_2024_05"));
        assertNull(manager.getPurchaseProductDetails("monthly"));
        assertNotNull(manager.getSubscriptionProductDetails("monthly"));
        // The type is reported as a plain string, "product" for one-time items and "subscription"
        // for recurring ones.
        assertEquals("product", manager.getProductType("issue_2024_05"));
        assertEquals("subscription", manager.getProductType("monthly"));
        assertEquals("$4.99", manager.getProductFormattedPrice("issue_2024_05"));
        // Only the integer part of the formatted price is kept.
        assertEquals(4.0, manager.getProductPrice("monthly"), 0);
        // The currency code is read from the same details as the price.
        assertEquals("USD", manager.getLocalePrice("monthly"));
        assertFalse(manager.isSubscriptionFreeTrial("monthly"));

        // The purchase flow is launched from an activity, so a fully set up one is built first.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.purchase(activity, "issue_2024_05");
        deliverBillingAnswers();

        // No one pays: the flow ends as canceled, reported against the product being bought.
        assertEquals("issue_2024_05", listener.errorProductId);
        // The cancel code must be exactly USER_CANCELED, not just any error.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, listener.errorCode);
        assertTrue(listener.purchases.isEmpty());
        assertFalse(manager.isPurchased("issue_2024_05"));

        // Even with nothing bought, a restore still signals completion while leaving the purchased
        // list empty.
        manager.restorePurchases();
        deliverBillingAnswers();
        assertTrue(listener.historyRestored);
        assertTrue(manager.getListPurchasedProducts().isEmpty());
        assertNull(manager.getPurchaseDetails("issue_2024_05"));
    }
}
