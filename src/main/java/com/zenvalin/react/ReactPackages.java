/*
 * Registers the two native modules with React Native and hands each one the activity, so JS calls
 * reach the activity and events flow back to JS. It supplies no view managers.
 */
package com.zenvalin.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Generic ReactNative package
 */
public class ReactPackages implements ReactPackage {
    private ReactActivityInterface activity;

    ReactPackages(ReactActivityInterface activity){ this.activity = activity; }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        // React calls this when it creates a context, and constructing ReactEventsManager injects
        // it into the activity, replacing any earlier one.
        List<NativeModule> modules = new ArrayList<>();
        // add generic react native module
        modules.add(new ReactManager(reactContext, activity));
        // add custom react native events module
        modules.add(new ReactEventsManager(reactContext, activity));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
