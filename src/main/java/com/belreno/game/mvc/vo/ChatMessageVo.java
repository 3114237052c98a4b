/*
 * Turns one chat message JSON object into display-ready fields: an avatar from PlayerProxy, a
 * GeoPosition, a formatted time string and a distance rounded down to a multiple of 5.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.map.util.GeoLocation;
import com.belreno.map.util.GeoPosition;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatMessageVo {
    /**
     * Shared by all instances; the pattern gives weekday, month, day and 24-hour time in the
     * device locale.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("EEE MMM d, HH:mm", Locale.getDefault());

    public boolean isAuthor = false;
	public boolean isAdmin = false;
	public int id;
	public String text;
	public String authorId;
	public String authorNick, authorAvatar;
	public GeoPosition position;
	public String date;
	public int distance;

    public ChatMessageVo(JsonValue obj) {
        id = obj.getInt("message_id");
        text = obj.getString("text");
        authorId = obj.getString("player_id");
        authorNick = obj.getString("player_nick");
		authorAvatar = PlayerProxy.getAvatar(obj.getInt("player_avatar", 0));
        position = new GeoPosition(new GeoLocation(obj.get("location")));
        // time is in seconds; multiplying by 1000 gives the milliseconds Date expects.
        date = TIME_FORMAT.format(new Date(obj.getLong("time") * 1000));
        // The cast truncates before multiplying: 23.7 / 5 = 4.74, cast to 4, times 5 gives 20.
        distance = (int) (obj.getDouble("distance") / 5.0) * 5;
    }

    @Override
    public String toString() {
    	return text;
    }
}
