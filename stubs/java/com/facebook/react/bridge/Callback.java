// Stand-in for React Native's Callback (React Native's JS engine is native and cannot load on a JVM).
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
