/* Stand-in for Firebase Installations: an installation id, made once and kept. */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();

    /**
     * Made anew each process here; the library persists it across restarts.
     */
    private final String id = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
