// Stand-in for Google Sign-In's client: signs in with the account kept in the app's "gms-signin" preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** Action of the sign-in dialog's intent; the device stand-in answers it with onActivityResult. */
    public static final String ACTION_SIGN_IN = "gms.standin.SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Succeeds with the held account, else fails with ApiException(4), sign-in required. */
    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.accountTask(context);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Forgets the held account (clears the preferences). */
    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
