// Stand-in for the React Native community package LottiePackage (lottie-react-native; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package com.airbnb.android.react.lottie;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class LottiePackage extends EmptyReactPackage {
}
