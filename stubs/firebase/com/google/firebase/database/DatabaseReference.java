// Stand-in for a Realtime Database node: see FirebaseDatabase. Each listener added reads the file
// when it is added and hears once, on the main thread, what the node holds.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    /** Firebase's key order: keys that are 32-bit integers first, by value, then the others. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private final File file;
    private final String path;

    DatabaseReference(File file, String path) {
        this.file = file;
        this.path = path;
    }

    /**
     * Unlike Firebase, where a value listener stays attached and is called again on every later
     * change, this stub never calls it again, and nothing here keeps it for removal.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Object value = null;
        DatabaseError error = null;
        try {
            value = read();
        } catch (IOException | JSONException e) {
            // Any read or parse failure goes to onCancelled in this stub, whereas Firebase calls
            // onCancelled when the server refuses or cancels the listener, for example for lack of
            // permission.
            error = new DatabaseError("Cannot read " + file + ": " + e.getMessage());
        }
        final DataSnapshot snapshot = new DataSnapshot(value);
        final DatabaseError failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) listener.onCancelled(failure);
                else listener.onDataChange(snapshot);
            }
        });
        return listener;
    }

    private Object read() throws IOException, JSONException {
        if (file == null || !file.exists()) return null;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Object node = text.trim().isEmpty() ? null : new JSONTokener(text).nextValue();
        if (node != null && !(node instanceof JSONObject)) {
            throw new JSONException("the database is not a JSON object");
        }
        for (String child : path.split("/")) {
            if (child.isEmpty()) continue;
            node = node instanceof JSONObject ? ((JSONObject) node).opt(child) : null;
        }
        return toValue(node);
    }

    private static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = toValue(object.get(key));
                if (value != null) map.put(key, value);
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toValue(array.get(i)));
            return list;
        }
        if (json instanceof Integer || json instanceof Long) return ((Number) json).longValue();
        if (json instanceof Number) return ((Number) json).doubleValue();
        return json == JSONObject.NULL ? null : json;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
