package com.zenvalin.magazine.utils.events;

/**
 * Posted when the reader signs in, or signs out with notification.
 */
public class UserSessionChangedEvent {
}
