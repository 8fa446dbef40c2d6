package com.zenvalin.magazine.managers;

import com.zenvalin.magazine.models.ShelfStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds what the reader owns, from the "purchases" object of the shelf data:
 * {"issues":[product ids],"subscribed":bool,"optin_registered":bool,"optin_validated":bool}.
 * The three flags are kept in the shelf status, so they last across launches.
 */
public class PurchaseManager {
    private static final PurchaseManager ourInstance = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return ourInstance;
    }

    private JSONArray purchasedProductIds;

    private PurchaseManager() {
    }

    /**
     * Runs before the issues are built, so the purchased issues are only marked by
     * loadPurchasedData.
     */
    public void processData(JSONObject purchases) throws JSONException {
        purchasedProductIds = purchases.has("issues") ? purchases.getJSONArray("issues") : new JSONArray();

        // Loaded first, as save writes every stored value.
        ShelfStatus status = ShelfStatus.getInstance();
        status.load();
        status.setSubscribeStatus(purchases.optBoolean("subscribed", false));
        status.setOptinRegisteredStatus(purchases.optBoolean("optin_registered", false));
        status.setOptinValidatedStatus(purchases.optBoolean("optin_validated", false));
        status.save();
    }

    /**
     * Marks the issues of the purchased product ids as purchased.
     */
    public void loadPurchasedData() {
        IssueManager.getInstance().processDataPurchased(purchasedProductIds);
    }

    public boolean getIsSubscribed() {
        return ShelfStatus.getInstance().getSubscribeStatus();
    }

    public boolean getIsOptinRegistered() {
        return ShelfStatus.getInstance().getOptinRegisteredStatus();
    }

    public boolean getIsOptinValidated() {
        return ShelfStatus.getInstance().getOptinValidatedStatus();
    }
}
