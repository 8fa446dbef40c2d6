// Stand-in for React Native's LifecycleState (React Native's JS engine is native and cannot load on a
// JVM).
package com.facebook.react.common;

public enum LifecycleState {
    RESUMED
}
