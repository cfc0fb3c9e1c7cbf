// Stand-in for the Firebase Realtime Database, which is not served: the server's data is one JSON
// file named by the system property firebase.database (unset or no file: an empty database).
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        String file = System.getProperty("firebase.database");
        return new DatabaseReference(file == null ? null : new File(file), path);
    }
}
