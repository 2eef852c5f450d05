/*
 * Parsed app settings: app code, server URL, flags, image scale type, message tab ids, app-level
 * UiSettings and the tab list. AppCore builds it once at start. getTab is the lookup the other
 * classes use to resolve a tab id.
 */
package com.torlarel.model;

import android.text.TextUtils;
import android.widget.ImageView;

import com.torlarel.common.entities.TabEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, read from res/raw/app_settings.json at start.
 */
public class AppSettings {
	
	private String mAppCode;
	
	private String mServerUrl;
	
	private boolean mWebFontActive;
	
	private boolean mCheckCampaignOnResume;
	
	private String mScaleType;
	
	private String mMessageLinkedTab;
	
	private String mMessagesTab;
	
	private UiSettings mUiSettings;
	
	private List<TabEntity> mTabs = new ArrayList<TabEntity>();
	
	public AppSettings(JSONObject json) throws JSONException {
		// app_code, server_url and tabs are required; getString and getJSONArray throw
		// JSONException when one is missing, and that stops the app at start.
		mAppCode = json.getString("app_code");
		mServerUrl = json.getString("server_url");
		// optBoolean gives false for an absent key.
		mWebFontActive = json.optBoolean("web_font_active");
		mCheckCampaignOnResume = json.optBoolean("check_campaign_on_resume");
		// Stored as a name and converted only in getScaleType, so a bad name fails there with
		// IllegalArgumentException, not at parse time.
		mScaleType = json.optString("scale_type", "CENTER_CROP");
		// With a null fallback, an absent key gives null, not "".
		mMessageLinkedTab = json.optString("message_linked_tab", null);
		mMessagesTab = json.optString("messages_tab", null);
		// The root object's bg_url and bg_color become the app's default background.
		mUiSettings = new UiSettings(json);
		JSONArray tabs = json.getJSONArray("tabs");
		for (int i = 0; i < tabs.length(); i++) {
			mTabs.add(new TabEntity(tabs.getJSONObject(i)));
		}
	}
	
	public String getAppCode() {
		return mAppCode;
	}
	
	public String getServerUrl() {
		return mServerUrl;
	}
	
	public boolean isWebFontActive() {
		return mWebFontActive;
	}
	
	public boolean isCheckCampaignOnResume() {
		return mCheckCampaignOnResume;
	}
	
	public ImageView.ScaleType getScaleType() {
		return ImageView.ScaleType.valueOf(mScaleType);
	}
	
	public String getMessageLinkedTab() {
		return mMessageLinkedTab;
	}
	
	public TabEntity getMessagesTab() {
		// null when messages_tab is absent or names no tab.
		return getTab(mMessagesTab);
	}
	
	public UiSettings getUiSettings() {
		return mUiSettings;
	}
	
	/**
	 * Returns the tab with the given id, or null when the settings have none.
	 */
	public TabEntity getTab(String tabId) {
		// Linear search with the first match winning, so with duplicate ids the earlier tab is
		// used. Tab ids are never null, because a missing id becomes "", so getTab(null) returns
		// null.
		for (TabEntity tab : mTabs) {
			if (TextUtils.equals(tab.getId(), tabId)) {
				return tab;
			}
		}
		return null;
	}
}
