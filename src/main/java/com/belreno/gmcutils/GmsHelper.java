package com.belreno.gmcutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * A wrapper class for the Google Sign-In client.
 */
public class GmsHelper {
    private static final String TAG = "GmsHelper";

    /** request code we use when invoking other Activities to complete the
     * sign-in flow. */
    private static final int SIGNIN_RESULT_CODE = 9003;

    /** client used to sign in with Google APIs */
    private GoogleSignInClient mGoogleSignInClient = null;

    // Google Sign-in account for the current logged in player. null if not logged in
    private GoogleSignInAccount mGoogleSignInAccount = null;

    private GameHelperListener mListener;

    /**
     * True from the start of a dialog sign-in, or of a pending silent sign-in, until its result
     * arrives.
     */
    private boolean isConnecting = false;

    // our parent activity
    private Activity mActivity;

    /**
     * Construct the GmsHelper.
     */
    public GmsHelper(Activity activity) {
        mActivity = activity;
    }

    // Id of the signed in player. SIGNED_OUT if not signed in.
    public String getPlayerId() {
        // While signed out, a fixed placeholder is returned instead of an account value.
        return (mGoogleSignInAccount != null) ? mGoogleSignInAccount.getId() : "SIGNED_OUT";
    }

    // Display name of the signed in player. Signed out if not signed in.
    public String getDisplayName() {
        return (mGoogleSignInAccount != null) ? mGoogleSignInAccount.getDisplayName() : "Signed out";
    }

    /**
     * @return true if a Google Sign-in is underway.
     */
    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * @return true if a user has been authenticated.
     */
    public boolean isSignedIn() {
        return mGoogleSignInAccount != null;
    }

    /**
     * Start the sign-in process. Signs in silently if an account was signed in before,
     * otherwise shows the sign-in dialog.
     */
    public void signIn() {
        // if already signed in, do not ask for the login dialog anymore.
        mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(mActivity);
        // An account cached from an earlier sign-in selects the silent path; otherwise the user is
        // shown the sign-in dialog.
        if (mGoogleSignInAccount != null) {
            makeSilentSignIn();
        } else {
            makeDialogSignIn();
        }
    }

    /**
     * Start the sign out process.
     */
    public void signOut(){
        // Without a stored client no sign-out is attempted and no callback fires. State is cleared
        // only on success.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient
                    .signOut()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            mGoogleSignInClient = null;
                            mGoogleSignInAccount = null;
                            notifySignOut();
                        }
                    });
        }
    }

    public void setListener(GameHelperListener listener) {
        this.mListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every answer to the sign-in dialog is handled; a cancelled dialog ends in the
        // ApiException branch. Results for other request codes belong to other flows of the activity.
        if (requestCode == SIGNIN_RESULT_CODE) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                mGoogleSignInAccount = account;
                isConnecting = false;
                notifySignIn();
            } catch (ApiException apiException) {
                // The ApiException status code indicates the detailed failure reason.
                Log.w(TAG, "onActivityResult:failed code=" + apiException.getStatusCode());
                // Dropping the client makes a later signOut do nothing, since no session was
                // opened.
                mGoogleSignInClient = null;
                isConnecting = false;
                notifySignInFail();
            }
        }
    }

    /**
     * Requests only the account id and the basic profile, which back getPlayerId and
     * getDisplayName.
     */
    private GoogleSignInOptions buildOptions() {
        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder();
        optionsBuilder.requestId();
        optionsBuilder.requestProfile();
        return optionsBuilder.build();
    }

    private void makeSilentSignIn() {
        final GoogleSignInOptions options = buildOptions();
        final GoogleSignInClient client = GoogleSignIn.getClient(mActivity, options);
        final Task<GoogleSignInAccount> task = client.silentSignIn();
        // silentSignIn can already be complete when a cached token is still valid; then its result
        // is used right away.
        if (task.isSuccessful()) { // successful, no need to listener
            mGoogleSignInAccount = task.getResult();
            mGoogleSignInClient = client;
            notifySignIn();
        } else { // not successful yet. Will be successful or exception, listener is needed
            isConnecting = true;
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    // Cleared before notifying, so listeners already see the final state.
                    isConnecting = false;
                    if (task.isSuccessful()) {
                        mGoogleSignInAccount = task.getResult();
                        mGoogleSignInClient = client;
                        notifySignIn();
                    } else {
                        Log.d(TAG, "makeSilentSignIn() exception: " + task.getException());
                        mGoogleSignInAccount = null;
                        notifySignInFail();
                    }
                }
            });
        }
    }

    private void makeDialogSignIn() {
        final GoogleSignInOptions options = buildOptions();
        final GoogleSignInClient client = GoogleSignIn.getClient(mActivity, options);
        Intent signInIntent = client.getSignInIntent();
        // The client is stored before the dialog opens, so that signOut can reach it even while
        // this sign-in is pending.
        mGoogleSignInClient = client; //Signin client is on, need to logout later.
        isConnecting = true;
        // The result arrives through onActivityResult, which the activity has to forward to this
        // helper.
        mActivity.startActivityForResult(signInIntent, SIGNIN_RESULT_CODE);
    }

    private void notifySignIn() {
        // A null account never reports success.
        if (mListener != null && mGoogleSignInAccount != null) {
            mListener.onSignInSucceeded();
        }
    }

    private void notifySignInFail() {
        if (mListener != null) {
            mListener.onSignInFailed();
        }
    }

    private void notifySignOut() {
        if (mListener != null) {
            mListener.onSignOutSucceeded();
        }
    }
}
