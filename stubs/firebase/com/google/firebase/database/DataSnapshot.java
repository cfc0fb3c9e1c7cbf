// Stand-in for a Realtime Database snapshot: see FirebaseDatabase. The value is a map with its
// children in key order, a String, Long, Double or Boolean, or null for a missing node.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
