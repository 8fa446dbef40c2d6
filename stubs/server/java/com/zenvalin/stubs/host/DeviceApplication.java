// Stand-in for what the device gives the app before it starts: its VM (as Retrofit sees it), the
// "AndroidKeyStore" provider, an Android ID, the normal permissions granted at install (network, wake
// lock: Firebase Analytics drops every event without them), and the content providers of the manifest,
// which Android creates before Application.onCreate (Robolectric, the host here, does not); and the
// world outside it: the replacement backend, with the app's setting pointing at it. Each test is a new
// process to the app, so the event bus of the last one, with the screens still subscribed to it, goes.
// Robolectric creates this instead of the manifest's ApplicationManager; everything else is
// ApplicationManager's own start.
package com.zenvalin.stubs.host;

import android.Manifest;
import android.provider.Settings;

import com.google.firebase.provider.FirebaseInitProvider;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.stubs.keystore.AndroidKeyStoreProvider;
import com.zenvalin.stubs.server.BackendServer;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

public class DeviceApplication extends ApplicationManager {

    static {
        // Retrofit answers on the main thread when it finds the device's VM, as it would on Android.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private static BackendServer backend;

    /**
     * The world outside the device: the replacement backend, started once a process, with the app's
     * setting pointing at it before the app's first request, so no run reaches another host.
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(AppConfiguration.KEY_BACKEND, backend.baseUrl());
        }
        return backend;
    }

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        backend();
        AndroidKeyStoreProvider.install();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        super.onCreate();
    }
}
