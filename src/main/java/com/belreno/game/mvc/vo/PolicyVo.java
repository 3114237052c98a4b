/*
 * Stores whether the policy was accepted, in libGDX Preferences named after this class; the flag
 * is static, so all instances share it.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class PolicyVo {
	private static final String KEY_ACCEPTED = "accepted";
	private static boolean isAccepted = false;

	private Preferences prefs;
	
	public PolicyVo() {
		prefs = Gdx.app.getPreferences(this.getClass().getCanonicalName());
		isAccepted = prefs.getBoolean(KEY_ACCEPTED, isAccepted);
	}
	
	public boolean getIsAccepted() {
		return isAccepted;
	}
	
	/**
	 * Flushes at once so the acceptance persists.
	 */
	public void setIsAccepted() {
		isAccepted = true;
		prefs.putBoolean(KEY_ACCEPTED, isAccepted);
		prefs.flush();
	}
	
	
}
