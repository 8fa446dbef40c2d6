// Stand-in for the React Native community package RNCWebViewPackage (react-native-webview; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package com.reactnativecommunity.webview;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class RNCWebViewPackage extends EmptyReactPackage {
}
