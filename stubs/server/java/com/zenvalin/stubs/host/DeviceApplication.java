// Stand-in for what the device gives the app before it starts: the "AndroidKeyStore" provider, and the
// content providers of the manifest, which Android creates before Application.onCreate (Robolectric,
// the host here, does not). Robolectric creates this instead of the manifest's ApplicationManager;
// everything else is ApplicationManager's own start.
package com.zenvalin.stubs.host;

import com.google.firebase.provider.FirebaseInitProvider;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.stubs.keystore.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;

public class DeviceApplication extends ApplicationManager {

    @Override
    public void onCreate() {
        AndroidKeyStoreProvider.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        super.onCreate();
    }
}
