// Stand-in for a Realtime Database error: see FirebaseDatabase. Says why the data can't be read.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
