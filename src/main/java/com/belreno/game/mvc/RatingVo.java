/*
 * Immutable value that pairs a numeric rating with a display name and colour; the hex constructor
 * converts the string with libGDX Color.valueOf and then delegates.
 */
package com.belreno.game.mvc;

import com.badlogic.gdx.graphics.Color;

public class RatingVo {
	
	public final int rating;
	public final String name;
	public final Color color;

	public RatingVo(int rating, String name, String hex) {
		this(rating, name, Color.valueOf(hex));
	}
	
	public RatingVo(int rating, String name, Color color) {
		super();
		this.rating = rating;
		this.name = name;
		this.color = color;
	}

}
