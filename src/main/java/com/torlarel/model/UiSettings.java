/*
 * Background settings read from a JSON object: an optional image URL and an optional colour kept
 * without alpha.
 */
package com.torlarel.model;

import android.graphics.Color;

import org.json.JSONObject;

public class UiSettings {
	
	private String mBgUrl;
	
	private Integer mBgColor;
	
	public UiSettings(JSONObject json) {
		// null when the key is absent.
		mBgUrl = json.optString("bg_url", null);
		String color = json.optString("bg_color", null);
		// Color.parseColor throws IllegalArgumentException for an unreadable value. For example,
		// "#800D47A1" is stored as 0x0D47A1.
		if (color != null) {
			// Kept as 0xRRGGBB: callers add the alpha they need.
			mBgColor = Color.parseColor(color) & 0xffffff;
		}
	}
	
	public String getBgUrl() {
		return mBgUrl;
	}
	
	public Integer getBgColor() {
		return mBgColor;
	}
}
