/*
 * Holds three string constants for other code to share by name; no behaviour.
 */
package com.belreno.game;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String TOKEN = "Token";
}
