package com.zenvalin.magazine.utils.events;

/**
 * Posted when the network connectivity changes; state is true when connected.
 */
public class ReachabilityChangedEvent {

    private final boolean state;

    public ReachabilityChangedEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
