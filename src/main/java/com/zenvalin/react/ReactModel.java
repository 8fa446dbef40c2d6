package com.zenvalin.react;

import com.facebook.react.bridge.WritableMap;

/**
 * Types sent through ReactEventsManager expose their JS-side form as a WritableMap.
 */
public interface ReactModel {

    /*
        Can be used when sending objects and arrays to ReactNative with the ReactNative events module.
        See {@link ReactEventsManager} and {@link ReactActivity}.
     */
    public WritableMap toWritableMap();

}
