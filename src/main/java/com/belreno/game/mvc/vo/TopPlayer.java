/*
 * Leaderboard entry parsed from JSON with a place in each of three rankings. It also provides
 * comparators that sort entries by one of those places, and a Filter enum pairing each ranking
 * with a title string.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

public class TopPlayer {
	/**
	 * Ascending by place, so place 1 sorts before place 2; the other two comparators do the same
	 * for pets and gold.
	 */
	public static Comparator<TopPlayer> COMPARE_RATING = new Comparator<TopPlayer>() {
		public int compare(TopPlayer o1, TopPlayer o2) {
			return o1.placeRating - o2.placeRating;
		}
	};

	public static Comparator<TopPlayer> COMPARE_PETS = new Comparator<TopPlayer>() {
		public int compare(TopPlayer o1, TopPlayer o2) {
			return o1.placePets - o2.placePets;
		}
	};

	public static Comparator<TopPlayer> COMPARE_GOLD = new Comparator<TopPlayer>() {
		public int compare(TopPlayer o1, TopPlayer o2) {
			return o1.placeGold - o2.placeGold;
		}
	};

	public static enum Filter {
		rating("@s:rating"), pets("@s:pets"), gold("@s:gold");

		public final String title;

		Filter(String title) {
			this.title = title;
		}
	}

	public String playerId;
	public String playerNick;
	public int playerAvatar;
	public int playerLevel;
	public int placeRating;
	public int placePets;
	public int placeGold;
	public int rating;
	public int souls;
	public int gold;

	/**
	 * The only way to build an entry, since the constructor is private.
	 */
	public static TopPlayer create(JsonValue json) {
		TopPlayer n = new TopPlayer();
		n.setData(json);
		return n;
	}

	private TopPlayer() {
	}

	/**
	 * Every key is required; a missing one makes the JsonValue getter throw.
	 */
	private void setData(JsonValue json) {
		playerId = json.getString("player_id");
		playerNick = json.getString("player_nick");
		playerAvatar = json.getInt("player_avatar");
		playerLevel = json.getInt("player_level");
		placeRating = json.getInt("place_rating");
		placePets = json.getInt("place_pets");
		placeGold = json.getInt("place_gold");
		rating = json.getInt("rating");
		souls = json.getInt("souls");
		gold = json.getInt("gold");
	}
}
