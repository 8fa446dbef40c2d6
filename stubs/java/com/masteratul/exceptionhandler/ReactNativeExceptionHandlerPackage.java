// Stand-in for the React Native community package ReactNativeExceptionHandlerPackage (react-native-exception-handler; not served, and React Native's JS
// engine is native and cannot load on a JVM): a ReactPackage with no modules.
package com.masteratul.exceptionhandler;

import com.zenvalin.stubs.react.EmptyReactPackage;

public class ReactNativeExceptionHandlerPackage extends EmptyReactPackage {
}
