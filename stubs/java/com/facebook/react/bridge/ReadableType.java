// Stand-in for React Native's ReadableType (React Native's JS engine is native and cannot load on a JVM).
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
