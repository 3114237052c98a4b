/*
 * Contract for objects that serialize themselves to a libGDX JsonValue and restore from one.
 */
package com.drataro.parcel;

import com.badlogic.gdx.utils.JsonValue;

public interface IJsonParcel
{
	public JsonValue pack();
	public void unpack(JsonValue json);
}
