// Stand-in for the React Native community package RNGestureHandlerPackage (react-native-gesture-handler; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package com.swmansion.gesturehandler.react;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class RNGestureHandlerPackage extends EmptyReactPackage {
}
