// Stand-in for the React Native community package NetInfoPackage (@react-native-community/netinfo; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package com.reactnativecommunity.netinfo;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class NetInfoPackage extends EmptyReactPackage {
}
