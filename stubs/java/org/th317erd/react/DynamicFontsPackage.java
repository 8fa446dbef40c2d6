// Stand-in for the React Native community package DynamicFontsPackage (react-native-dynamic-fonts; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package org.th317erd.react;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class DynamicFontsPackage extends EmptyReactPackage {
}
