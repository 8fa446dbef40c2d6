// Stand-in for React Native's DefaultHardwareBackBtnHandler (React Native's JS engine is native and
// cannot load on a JVM).
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
