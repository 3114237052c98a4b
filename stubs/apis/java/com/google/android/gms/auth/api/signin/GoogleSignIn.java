// Stand-in for Google Sign-In's entry point: the signed-in account is what the device holds, kept in the app's
// SharedPreferences file "gms-signin" (keys "id" and "name"; no "id" means signed out), which a device stand-in writes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String PREFS = "gms-signin";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    static final int SIGN_IN_REQUIRED = 4;

    /** The application context last seen, for getSignedInAccountFromIntent, which gets none. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return readAccount(remember(context));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(remember(activity));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return accountTask(appContext);
    }

    static Context remember(Context context) {
        Context app = context.getApplicationContext();
        appContext = (app != null) ? app : context;
        return appContext;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static GoogleSignInAccount readAccount(Context context) {
        if (context == null) return null;
        SharedPreferences p = prefs(context);
        String id = p.getString(KEY_ID, null);
        if (id == null || id.isEmpty()) return null;
        return new GoogleSignInAccount(id, p.getString(KEY_NAME, null));
    }

    static Task<GoogleSignInAccount> accountTask(Context context) {
        GoogleSignInAccount account = readAccount(context);
        if (account == null) return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        return Tasks.forResult(account);
    }
}
