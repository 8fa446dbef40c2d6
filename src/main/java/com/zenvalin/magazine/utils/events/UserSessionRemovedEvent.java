package com.zenvalin.magazine.utils.events;

/**
 * Posted when the reader session is removed silently.
 */
public class UserSessionRemovedEvent {
}
