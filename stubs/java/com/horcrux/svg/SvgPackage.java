// Stand-in for the React Native community package SvgPackage (react-native-svg; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package com.horcrux.svg;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class SvgPackage extends EmptyReactPackage {
}
