package com.zenvalin.magazine.utils.events;

/**
 * Posted when the server has verified the store purchases.
 */
public class PurchaseVerifyCompleteEvent {
}
