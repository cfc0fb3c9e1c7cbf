// Stand-in for Firebase Authentication, which is not served: the user signed in on this device is
// named by the system property firebase.auth.uid; unset means nobody is signed in.
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    static final String UID_PROPERTY = "firebase.auth.uid";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty(UID_PROPERTY);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public void signOut() {
        System.clearProperty(UID_PROPERTY);
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    /** Registers the listener and, as Firebase does, calls it once with the current state. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }
}
