// Stand-in for React Native's ReactRootView (React Native's JS engine is native and cannot load on a
// JVM): an empty FrameLayout whose start creates the react context with the packages' native modules.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        reactInstanceManager.createReactContextInBackground();
    }

    public void unmountReactApplication() {
        removeAllViews();
    }
}
