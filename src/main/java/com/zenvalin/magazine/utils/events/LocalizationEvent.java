package com.zenvalin.magazine.utils.events;

/**
 * Posted when the app language changes, so that screens recreate themselves.
 */
public class LocalizationEvent {
}
