// Stand-in for React Native's ReactInstanceManager (React Native's JS engine is native and cannot load
// on a JVM): creating the react context makes a ReactApplicationContext and the packages' native
// modules, as the real bridge does; no JS bundle is run.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";

    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsBundleFile;
    private final String jsMainModulePath;
    private final boolean useDeveloperSupport;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;
    private volatile ReactContext currentReactContext;

    ReactInstanceManager(Application application, Activity currentActivity, List<ReactPackage> packages,
                         String jsBundleFile, String jsMainModulePath, boolean useDeveloperSupport) {
        this.application = application;
        this.currentActivity = currentActivity;
        this.packages = new ArrayList<>(packages);
        this.jsBundleFile = jsBundleFile;
        this.jsMainModulePath = jsMainModulePath;
        this.useDeveloperSupport = useDeveloperSupport;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * Creates the context and the native modules of every package. The real bridge does this on a
     * background thread; with no JS to load, it is done at once on the calling thread.
     */
    public void createReactContextInBackground() {
        if (currentReactContext != null) {
            return;
        }
        Log.d(TAG, "Creating react context, bundle " + jsBundleFile + " (" + jsMainModulePath + "), JS does not run here");
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            reactContext.registerNativeModules(reactPackage.createNativeModules(reactContext));
        }
        currentReactContext = reactContext;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.currentActivity = activity;
        this.defaultBackButtonImpl = defaultBackButtonImpl;
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            defaultBackButtonImpl = null;
            currentActivity = null;
        }
    }

    /**
     * No JS runs to handle the press, so it goes to the default handler given to onHostResume.
     */
    public void onBackPressed() {
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /**
     * The dev options dialog exists only with developer support.
     */
    public void showDevOptionsDialog() {
        if (useDeveloperSupport) {
            Log.d(TAG, "Dev options dialog is not available here");
        }
    }
}
