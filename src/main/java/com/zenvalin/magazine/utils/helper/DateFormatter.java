package com.zenvalin.magazine.utils.helper;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats dates for display.
 */
public class DateFormatter {

    /**
     * Formats an epoch time in seconds as a medium date in the device locale, e.g. "Mar 5, 2024".
     */
    public static String reformatEpochDate(long epochSeconds) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(epochSeconds * 1000L));
    }
}
