// Stand-in for the React Native community package RNI18nPackage (react-native-i18n; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package com.AlexanderZaytsev.RNI18n;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class RNI18nPackage extends EmptyReactPackage {
}
