// Stand-in for React Native's NativeModule (React Native's JS engine is native and cannot load on a JVM).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
