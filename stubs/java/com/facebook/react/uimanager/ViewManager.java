// Stand-in for React Native's ViewManager (React Native's JS engine is native and cannot load on a JVM).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
