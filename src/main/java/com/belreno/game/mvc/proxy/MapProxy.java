/*
 * Keeps the client-side lists of traders, portals and wild pets near the player's current location
 * and fills them from server responses. Request methods read the location from PlatformProxy and
 * pass a listener to ApiProxy. The listeners, or the set* methods when given a payload with a
 * "list" child, clear the matching Array and rebuild it through a populate method. That method
 * then sends the list's EV_ notification so views can re-read the public Array. Creating a portal
 * or summoning pets re-requests the list on success, and known failure codes become dialog
 * notifications. The proxy must be registered with a facade before any method runs, because every
 * method looks up other proxies through it.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.PortalDescriptor;
import com.belreno.game.mvc.vo.TraderDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.map.util.GeoLocation;

import java.util.HashMap;

import com.drataro.mvc.patterns.proxy.Proxy;

public class MapProxy extends Proxy
{
	public static final String NAME    = "MapProxy";

	/**
	 * Notification names are prefixed with NAME so they differ from other proxies' events; each is
	 * sent only after the matching list has been rebuilt.
	 */
	public static final String EV_TRADERS = NAME + "_EvTraders";
	public static final String EV_PORTALS = NAME + "_EvPortals";
	public static final String EV_PETS = NAME + "_EvPets";

	/**
	 * These lists are public and mutable, and observers read them after the EV_ notification; each
	 * is cleared before it is refilled, so it holds only the latest response's entries.
	 */
	public Array<TraderDescriptor> traderList = new Array<TraderDescriptor>(16);
	public Array<PortalDescriptor> portalList = new Array<PortalDescriptor>(16);
	public Array<PetInfoWild>      petList    = new Array<PetInfoWild>(16);

	public MapProxy()
	{
		super(NAME);
	}
	/**
	 * Sends the player id and current coordinates as string parameters to "map_info" and passes
	 * null as the listener, so no reply is handled here.
	 */
	public void info()
	{
		PlayerProxy player = (PlayerProxy)this.facade.retrieveProxy("PlayerProxy");
		PlatformProxy platform = (PlatformProxy)this.facade.retrieveProxy(PlatformProxy.NAME);
		GeoLocation loc = platform.getLocation();
		ApiProxy api = (ApiProxy)this.facade.retrieveProxy("ApiProxy");
		HashMap<String, String> args = new HashMap<String,String>();
		args.put("player_id",  String.valueOf(player.id));
		args.put("lat",        String.valueOf(loc.getLatitude()));
		args.put("lng",        String.valueOf(loc.getLongitude()));
		api.sendRequest(null, "map_info", args);
	}
	public void requestWildPets()
	{
		PlatformProxy platform = (PlatformProxy)this.facade.retrieveProxy(PlatformProxy.NAME);
		GeoLocation loc = platform.getLocation();
		ApiProxy api = (ApiProxy)this.facade.retrieveProxy("ApiProxy");
		// The response value itself is iterated as the pet list, unlike setWildPets, which reads
		// its "list" child.
		api.petListWild(new ApiProxy.ResponseListener() {
			@Override
			public void success(JsonValue val) {
				petList.clear();
				populatePets(val);
			}
		}, loc.getLatitude(), loc.getLongitude());
	}
	public void requestPortals()
	{
		PlatformProxy platform = (PlatformProxy)this.facade.retrieveProxy(PlatformProxy.NAME);
		GeoLocation loc = platform.getLocation();
		ApiProxy api = (ApiProxy)this.facade.retrieveProxy("ApiProxy");
		api.portalsList(new ApiProxy.ResponseListener() {
			@Override
			public void success(JsonValue val) {
				portalList.clear();
				populatePortals(val);
			}
		}, loc.getLatitude(), loc.getLongitude());
	}
	public void addPortal()
	{
		PlatformProxy platform = (PlatformProxy)this.facade.retrieveProxy(PlatformProxy.NAME);
		GeoLocation loc = platform.getLocation();
		ApiProxy api = (ApiProxy)this.facade.retrieveProxy("ApiProxy");
		PlayerProxy player = (PlayerProxy)this.facade.retrieveProxy("PlayerProxy");
		api.portalCreate(new ApiProxy.ResponseListener() {
			@Override
			public void success(JsonValue val) {
				// A successful creation triggers a fresh portal query, so the new portal reaches
				// views through EV_PORTALS.
				requestPortals();
			}
			@Override
			public void fail(JsonValue data) {
				// Only NO_GOLD and ALREADY_EXISTS open a dialog; any other failure code is ignored
				// here.
				int code = data.getInt("code");
				if (ApiProxy.Codes.NO_GOLD == code) {
					sendNotification("cmd_dlg_gold");
				}else if (ApiProxy.Codes.ALREADY_EXISTS == code) {
					sendNotification("cmd_dlg_notify", "@s:fail_portal_near");
				}
			}
		}, player.id, loc.getLatitude(), loc.getLongitude());
	}
	public void summonPets()
	{
		PlatformProxy platform = (PlatformProxy)this.facade.retrieveProxy(PlatformProxy.NAME);
		GeoLocation loc = platform.getLocation();
		ApiProxy api = (ApiProxy)this.facade.retrieveProxy("ApiProxy");
		PlayerProxy player = (PlayerProxy)this.facade.retrieveProxy("PlayerProxy");
		api.petSummon(new ApiProxy.ResponseListener() {
			@Override
			public void success(JsonValue val) {
				// After a successful summon the wild pets are re-queried at the same kind of
				// location lookup, so the summoned pets show up through EV_PETS.
				requestWildPets();
			}
			@Override
			public void fail(JsonValue data) {
				int code = data.getInt("code");
				if (ApiProxy.Codes.NO_GOLD == code) {
					sendNotification("cmd_dlg_gold");
				}
			}
		}, player.id, loc.getLatitude(), loc.getLongitude());
	}

	/**
	 * When the payload lacks "list", nothing happens: the previous traders stay and no event is
	 * sent.
	 */
	public void setTraders(JsonValue tradersData)
	{
		if (tradersData.has("list")) {
			traderList.clear();
			populateTraders(tradersData.get("list"));
		}
	}
	public void setPortals(JsonValue portalsData)
	{
		if (portalsData.has("list")) {
			portalList.clear();
			populatePortals(portalsData.get("list"));
		}
	}
	public void setWildPets(JsonValue wildPetsData)
	{
		if (wildPetsData.has("list")) {
			petList.clear();
			populatePets(wildPetsData.get("list"));
		}
	}

	private void populatePortals(JsonValue portalsList)
	{
		// A null list returns early with no notification, even though the caller may already have
		// cleared the Array.
		if (null == portalsList) {
			return;
		}
		for (JsonValue p: portalsList) {
			portalList.add(new PortalDescriptor(p));
		}
		this.sendNotification(MapProxy.EV_PORTALS);
	}
	private void populateTraders(JsonValue tradersList)
	{
		if (null == tradersList) {
			return;
		}
		for (JsonValue t: tradersList) {
			traderList.add(TraderDescriptor.create(t));
		}
		this.sendNotification(MapProxy.EV_TRADERS);
	}
	private void populatePets(JsonValue petsList)
	{
		if (null == petsList) {
			return;
		}
		// Pets are built with GameProxy's petFactory, so GameProxy must already be registered.
		GameProxy gameProxy = ((GameProxy)this.facade.retrieveProxy("GameProxy"));
		for (JsonValue p: petsList) {
			petList.add(new PetInfoWild(gameProxy.petFactory, p));
		}
		this.sendNotification(MapProxy.EV_PETS);
	}
}
