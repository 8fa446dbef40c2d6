package com.zenvalin.magazine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvalin.stubs.host.DeviceApplication;
import com.zenvalin.stubs.server.BackendServer;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.DeviceEventManagerModule.EmittedEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the replacement backend (started by the host, see DeviceApplication),
 * and waiting for answers that arrive on other threads and the main looper.
 */
public final class JobSupport {

    private JobSupport() {
    }

    public static BackendServer server() throws IOException {
        return DeviceApplication.backend();
    }

    /** Idles the main looper (and runs what is due within a second) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The data of every event of that name that the app has emitted to JS so far. */
    public static List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        synchronized (DeviceEventManagerModule.getEmittedEvents()) {
            for (EmittedEvent e : DeviceEventManagerModule.getEmittedEvents()) {
                if (e.name.equals(name)) found.add(e.data);
            }
        }
        return found;
    }
}
