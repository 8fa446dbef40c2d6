package com.zenvalin.iab;

/**
 * Defines possible states for an item
 */

public enum SkuState {
    /**
     * item can be purchased
     */
    SKU_STATE_UNPURCHASED,
    /**
     * item purchase is pending
     */
    SKU_STATE_PENDING,
    /**
     * item purchased, unacknowledged
     */
    SKU_STATE_PURCHASED,
    /**
     * item purchased and acknowledged
     */
    SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
}
