/*
 * One tab read from the settings JSON: id, label, screen name and optional own background
 * settings.
 */
package com.torlarel.common.entities;

import com.torlarel.model.UiSettings;

import org.json.JSONObject;

public class TabEntity {
	
	private String mId;
	
	private String mLabel;
	
	private String mViewController;
	
	private UiSettings mUiSettings;
	
	public TabEntity(JSONObject json) {
		// optString gives "" for a missing key, so these fields are never null.
		mId = json.optString("id");
		mLabel = json.optString("label");
		mViewController = json.optString("view_controller");
		// A tab without its own background uses the app's
		if (json.has("bg_url") || json.has("bg_color")) {
			// Built from the tab object itself; when the tab has neither key, getUiSettings
			// returns null.
			mUiSettings = new UiSettings(json);
		}
	}
	
	public String getId() {
		return mId;
	}
	
	public String getLabel() {
		return mLabel;
	}
	
	public String getViewController() {
		return mViewController;
	}
	
	public UiSettings getUiSettings() {
		return mUiSettings;
	}
}
