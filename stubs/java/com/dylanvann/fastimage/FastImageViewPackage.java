// Stand-in for the React Native community package FastImageViewPackage (react-native-fast-image; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package com.dylanvann.fastimage;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class FastImageViewPackage extends EmptyReactPackage {
}
