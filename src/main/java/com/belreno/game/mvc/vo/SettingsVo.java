/*
 * Plain holder of audio volumes, defaulting to 100, and a language code.
 */
package com.belreno.game.mvc.vo;

public class SettingsVo {
	public int musicVolume = 100;
	public int soundVolume = 100;
	public String lang = "ru";
}
