// Stand-in for React Native's Arguments (React Native's JS engine is native and cannot load on a JVM).
// Maps and arrays hold their values in Java.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
