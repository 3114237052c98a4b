// Stand-in for Firebase's FirebaseInstanceId: a token made once per install (a random UUID kept in the app's
// SharedPreferences file "firebase-iid", key "token"; if no application can be reached, kept for the process only).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String processToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token()));
    }

    private static synchronized String token() {
        Context app = application();
        if (app == null) {
            if (processToken == null) processToken = UUID.randomUUID().toString();
            return processToken;
        }
        SharedPreferences prefs = app.getSharedPreferences("firebase-iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    /** The running application, through the framework's (hidden) ActivityThread.currentApplication(). */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
