// Stand-in for React Native's ReactApplicationContext (React Native's JS engine is native and cannot
// load on a JVM).
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
