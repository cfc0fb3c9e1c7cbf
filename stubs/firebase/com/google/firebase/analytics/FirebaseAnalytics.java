// Stand-in for Firebase Analytics, which is not served: each event is written to the log
// (tag FirebaseAnalytics) with its name and every parameter.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                event.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, event.toString());
    }
}
