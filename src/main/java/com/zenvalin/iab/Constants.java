package com.zenvalin.iab;

/**
 * Purchase Manager Constants
 */

public class Constants {

    /**
     * The longest amount of time we go without a new sku details query.
     */
    public static final long SKU_DETAILS_REQUERY_TIME = 1000 * 60 * 60 * 4;

    /**
     * How long we wait before the first time we try to reconnect.
     */
    public static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;

    /**
     * The maximum amount of time we wait before we attempt to reconnect.
     */
    public static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L; // quarter of an hour
}
