// Stand-in for React Native's MainReactPackage (React Native's JS engine is native and cannot load on
// a JVM): its core modules serve the JS side, which does not run here, so it brings no modules.
package com.facebook.react.shell;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class MainReactPackage extends EmptyReactPackage {
}
