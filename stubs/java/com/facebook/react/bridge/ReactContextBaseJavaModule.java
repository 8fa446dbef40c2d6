// Stand-in for React Native's ReactContextBaseJavaModule (React Native's JS engine is native and
// cannot load on a JVM).
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
