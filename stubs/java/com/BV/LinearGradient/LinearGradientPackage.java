// Stand-in for the React Native community package LinearGradientPackage (react-native-linear-gradient; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package com.BV.LinearGradient;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class LinearGradientPackage extends EmptyReactPackage {
}
