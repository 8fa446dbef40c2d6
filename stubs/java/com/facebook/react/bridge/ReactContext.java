// Stand-in for React Native's ReactContext (React Native's JS engine is native and cannot load on a
// JVM): holds the native modules the packages created; JS modules are the recording stand-ins of
// DeviceEventManagerModule.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<NativeModule> nativeModules = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Called by the ReactInstanceManager stand-in with the modules of each package.
     */
    public void registerNativeModules(Collection<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(DeviceEventManagerModule.EMITTER);
        }
        throw new IllegalArgumentException("No JS module " + jsInterface.getName());
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }
}
