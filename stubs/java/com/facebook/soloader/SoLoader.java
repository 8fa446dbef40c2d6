// Stand-in for SoLoader (com.facebook.soloader), part of the React Native stand-in: the served SoLoader
// fails under Robolectric (the host has no native library folder), and React Native's native libraries
// cannot load on a JVM anyway. init loads nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
