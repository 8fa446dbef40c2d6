package com.zenvalin.magazine.utils.events;

/**
 * Posted when the network connectivity changes; state is true when connected.
 */
public class ReachabilityChangedEvent {

    public ReachabilityChangedEvent(boolean state) {
    }
}
