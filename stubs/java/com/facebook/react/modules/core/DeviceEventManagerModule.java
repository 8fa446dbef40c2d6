// Stand-in for React Native's DeviceEventManagerModule (React Native's JS engine is native and cannot
// load on a JVM): events emitted to JS through RCTDeviceEventEmitter are kept in a list that the side
// playing JS (the start or a test) reads with getEmittedEvents().
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    /**
     * One event as it would have reached JS.
     */
    public static class EmittedEvent {
        public final String name;
        public final Object data;

        EmittedEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }

    private static final List<EmittedEvent> emittedEvents = new ArrayList<>();

    public static final RCTDeviceEventEmitter EMITTER = new RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            synchronized (emittedEvents) {
                emittedEvents.add(new EmittedEvent(eventName, data));
            }
        }
    };

    /**
     * The live list of emitted events, oldest first; a reader may clear it.
     */
    public static List<EmittedEvent> getEmittedEvents() {
        return emittedEvents;
    }
}
