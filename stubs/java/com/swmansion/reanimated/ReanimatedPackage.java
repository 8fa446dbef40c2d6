// Stand-in for the React Native community package ReanimatedPackage (react-native-reanimated; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package com.swmansion.reanimated;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class ReanimatedPackage extends EmptyReactPackage {
}
