/*
 * Callbacks GmsHelper invokes on sign-in success, sign-in failure and sign-out.
 */
package com.belreno.gmcutils;

public interface GameHelperListener {
    void onSignInSucceeded();
    void onSignInFailed();
    void onSignOutSucceeded();
}
