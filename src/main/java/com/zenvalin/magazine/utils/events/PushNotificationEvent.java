package com.zenvalin.magazine.utils.events;

/**
 * Posted when a push message arrives; the payload is kept in PushNotificationManager.
 */
public class PushNotificationEvent {
}
