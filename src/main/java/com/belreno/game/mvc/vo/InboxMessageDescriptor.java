/*
 * Parses an inbox message from JSON into display strings and a list of Award attachments. While
 * reading, it records whether any attachment is a chest, so hasChest needs no later scan.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InboxMessageDescriptor {
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("EEE MMM d, HH:mm", Locale.getDefault());

	public final long id;
	public final String theme;
	public final String text;
	public final String date;

	public final Array<Award> awards = new Array<Award>();

	public boolean read = false;
	
	private boolean hasChest = false;
	
	public InboxMessageDescriptor(JsonValue msg) {
		id = msg.getLong("id");
		theme = msg.getString("theme");
		text = processGMTs(msg.getString("text"));
		// opened counts as read only when it equals 1; an absent key means unread.
		read = msg.getInt("opened", 0) == 1;
		date = TIME_FORMAT.format(new Date(msg.getLong("time") * 1000));
		
		JsonValue jAwards = msg.get("awards");
		if(jAwards != null) {
			for(JsonValue a = jAwards.child; a != null; a = a.next) {
				Award award = new Award(a);
				// OR-accumulates, so one chest among the awards is enough.
				this.hasChest |= award.isChest();
				awards.add(award);
			}
		}
	}
	
	public boolean hasAttachment() {
		return awards.size > 0;
	}
	
	public boolean hasChest() {
		return hasChest;
	}

	@Override
	public String toString() {
		return "Inbox: " + date + ", " + theme + ", " + text;
	}

	// Replaces "[@gmt:<seconds>]" tags with formatted local time
	private String processGMTs(String in) {
		com.badlogic.gdx.utils.StringBuilder out = new com.badlogic.gdx.utils.StringBuilder();

		int start = 0;
		int end;
		int startGMT;
		int endGMT;

		// Example: "Ends [@gmt:60]." yields "Ends ", the formatted time for 60 seconds, then ".";
		// the +6 below skips the six characters of "[@gmt:".
		while (start < in.length()) {
			startGMT = in.indexOf("[@gmt:", start);
			if (startGMT <= -1) {
				out.append(in.substring(start));
				break;
			}

			out.append(in.substring(start, startGMT));

			endGMT = in.indexOf("]", startGMT + 1);
			// With no closing bracket the loop stops, so the text from the unclosed tag onward is
			// dropped.
			if (endGMT == -1) {
				break;
			}

			String fromTime = in.substring(startGMT + 6, endGMT);
			// A non-numeric value makes Long.parseLong throw NumberFormatException out of the
			// constructor.
			String toTime = TIME_FORMAT.format(new Date(Long.parseLong(fromTime) * 1000));

			out.append(toTime);

			start = endGMT + 1;
		}

		return out.toString();
	}
}
