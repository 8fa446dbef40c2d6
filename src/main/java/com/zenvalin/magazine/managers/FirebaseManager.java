package com.zenvalin.magazine.managers;

import com.google.firebase.FirebaseOptions;

/**
 * Gives the Firebase settings of the app. They are read from the app's resources, so they are
 * available before Firebase itself is initialised.
 */
public class FirebaseManager {
    private static final FirebaseManager ourInstance = new FirebaseManager();

    public static FirebaseManager getInstance() {
        return ourInstance;
    }

    private FirebaseManager() {
    }

    /**
     * Returns the Firebase project id, or null when the app has no Firebase settings.
     */
    public String getFirebaseProjectId() {
        FirebaseOptions options = FirebaseOptions.fromResource(ApplicationManager.getInstance());
        return options != null ? options.getProjectId() : null;
    }
}
