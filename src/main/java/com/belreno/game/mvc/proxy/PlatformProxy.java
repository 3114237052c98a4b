/*
 * Wraps the injected PlatformServices so other proxies can get the device location and the
 * platform player's id and nickname, and can trigger sign-in, GPS and notification-token requests.
 * Exceptions from the services are logged and swallowed, so getters return their cached field
 * instead of throwing. onRemove drops the services reference, so these methods cannot be used
 * after the proxy is removed.
 */
package com.belreno.game.mvc.proxy;

import com.belreno.game.PlatformServices;
import com.belreno.map.util.GeoLocation;
import com.drataro.utils.Trace;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.drataro.mvc.patterns.proxy.Proxy;

public class PlatformProxy extends Proxy
{
	public static final String NAME    = "PlatformProxy";

	public  boolean isReady = false;
	private String  playerId;
	private String  playerNick = "";
	private static final String SIGNED_OUT = "signed out";
	private PlatformServices services;
	private GeoLocation location;
	
	public PlatformProxy(PlatformServices services)
	{
		super(NAME);
		this.services = services;
	}

	@Override
	public void onRemove()
	{
		Trace.debug(this, "onRemove()");
		services = null;
		super.onRemove();
	}
	public int getPlatformID()
	{
		return this.services.getPlatformID();
	}
	public void turnOnGPS()
	{
		this.services.turnOnGPS();
	}
	/**
	 * If the lookup throws, the previously stored location is returned, or null if no lookup has
	 * yet succeeded, so callers may get a stale position.
	 */
	public GeoLocation getLocation()
	{
		try {
			location = this.services.getLastLocation();
		}catch(Exception e) {
			Trace.error(this, "getLocation: " + e.getMessage());
		}
		return location;
	}
	/**
	 * The id is computed once and then cached. For example, platform id 2 and any player id give
	 * "2" followed by 32 hex digits. After the first success the services are not asked again.
	 */
	public String getPlatformPlayerId() {
		if (null == playerId) {
			try {
				playerId = this.services.getPlayerId();
				// platform id prefix followed by the hashed platform player id
				playerId = this.services.getPlatformID() + md5(playerId);
			}catch(Exception e) {
				Trace.error(this, "getPlatformPlayerId: " + e.getMessage());
			}
		}
		return playerId;
	}

	public void signInPlayer()
	{
		Trace.debug(this, "signInPlayer()");
		this.services.signInPlayer();
	}
	public void startReceiveNotificationToken()
	{
		Trace.debug(this, "startReceiveNotificationToken()");
		this.services.startReceiveNotificationToken();
	}
	public String getPlatformPlayerNick()
	{
		// The nick is fetched again while it is empty or equals "signed out" in any letter case,
		// so a name obtained after sign-in replaces the placeholder.
		if ("".equals(playerNick) || SIGNED_OUT.equalsIgnoreCase(playerNick)) {
			try {
				playerNick = this.services.getPlayerName();
			}catch(Exception e) {
				Trace.error(this, "getPlatformPlayerNick: " + e.getMessage());
			}
		}
		return playerNick;
	}
	
	private String md5(String original) {
		String md5 = null;
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(original.getBytes(), 0, original.length());
	        // Signum 1 keeps the digest positive, and the 032 width left-pads with zeros, so a
	        // digest that starts with a zero byte still yields 32 characters; on
	        // NoSuchAlgorithmException the method returns null.
	        md5 = String.format("%1$032x", new BigInteger(1, md.digest()));
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return md5;
	}
}
