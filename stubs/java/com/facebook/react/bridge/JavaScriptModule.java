// Stand-in for React Native's JavaScriptModule (React Native's JS engine is native and cannot load on a JVM).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
