/*
 * Application object that serves as the process-wide hub. At start it reads the bundled settings
 * JSON, then builds the caching manager from its app code, the image fetcher holder, the
 * permissions manager and the message database, in that order. Screens read settings, UI settings
 * per tab and shared helpers through getInstance, and they write device size and screen-state
 * flags here for other code to read. The settings must parse or the app stops at launch.
 */
package com.torlarel.app;

import android.app.Application;

import com.torlarel.common.entities.TabEntity;
import com.torlarel.images.google.caching.ImageFetcherAccessor;
import com.torlarel.layout.R;
import com.torlarel.messages.BZMessageDatabase;
import com.torlarel.model.AppSettings;
import com.torlarel.model.UiSettings;
import com.torlarel.storage.CachingManager;

import java.util.Scanner;

import net.ralphpina.permissionsmanager.PermissionsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCore extends Application {
	
	/**
	 * Set in onCreate, so getInstance returns null for any code that runs before the application
	 * is created.
	 */
	private static AppCore sInstance;
	
	private AppSettings mAppSettings;
	
	private CachingManager mCachingManager;
	
	private ImageFetcherAccessor mImageFetcherAccessor;
	
	private boolean mAppRunning;
	
	/**
	 * Both sizes stay 0 until a screen calls the setters.
	 */
	private int mDeviceWidth;
	
	private int mDeviceHeight;
	
	/**
	 * Set to true when the UI is hidden; only the setter clears it again.
	 */
	private boolean mAppInBackground;
	
	// Starts true so that the first screen checks for a campaign once
	private boolean mCheckCampaignOnResume = true;
	
	/**
	 * Both screen flags are written by MainActivity on resume and cleared on pause, so they
	 * describe only the screen in front.
	 */
	private boolean mCampaignScreenActive;
	
	private boolean mMessagesScreenActive;
	
	public static AppCore getInstance() {
		return sInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// The "\\A" delimiter matches only the start of input, so next() returns the whole
		// resource as one token.
		Scanner scanner = new Scanner(getResources().openRawResource(R.raw.app_settings), "UTF-8").useDelimiter("\\A");
		try {
			mAppSettings = new AppSettings(new JSONObject(scanner.next()));
		} catch (JSONException e) {
			// Nothing below can work without settings, so a malformed file stops the app at start
			// instead of leaving mAppSettings null.
			throw new IllegalStateException("Broken app settings", e);
		} finally {
			scanner.close();
		}
		// Must follow the settings parse, because the app code comes from them.
		mCachingManager = new CachingManager(mAppSettings.getAppCode());
		mImageFetcherAccessor = new ImageFetcherAccessor();
		PermissionsManager.init(this);
		BZMessageDatabase.init(this);
		// Set only after every helper above exists, so a true value means getters return non-null
		// objects.
		mAppRunning = true;
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN arrives when no screen of the app is visible any more; other trim
		// levels leave the flag alone.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			setAppInBackground(true);
		}
	}
	
	public boolean isAppRunning() {
		return mAppRunning;
	}
	
	public AppSettings getAppSettings() {
		return mAppSettings;
	}
	
	public CachingManager getCachingManager() {
		return mCachingManager;
	}
	
	public ImageFetcherAccessor getImageFetcherAccessor() {
		return mImageFetcherAccessor;
	}
	
	public boolean isWebFontActive() {
		return mAppSettings.isWebFontActive();
	}
	
	/**
	 * The tab's own settings when it gives a background, else the app's.
	 */
	public UiSettings getUiSettings(String tabId) {
		TabEntity tab = mAppSettings.getTab(tabId);
		// A tab has UiSettings only when its JSON has bg_url or bg_color. An unknown id, or a tab
		// with neither key, falls back to the app-level settings.
		if (tab != null && tab.getUiSettings() != null) {
			return tab.getUiSettings();
		}
		return mAppSettings.getUiSettings();
	}
	
	public int getDeviceWidth() {
		return mDeviceWidth;
	}
	
	public void setDeviceWidth(int deviceWidth) {
		mDeviceWidth = deviceWidth;
	}
	
	public int getDeviceHeight() {
		return mDeviceHeight;
	}
	
	public void setDeviceHeight(int deviceHeight) {
		mDeviceHeight = deviceHeight;
	}
	
	public boolean isAppInBackground() {
		return mAppInBackground;
	}
	
	public void setAppInBackground(boolean appInBackground) {
		mAppInBackground = appInBackground;
	}
	
	public boolean isCheckCampaignOnResume() {
		return mCheckCampaignOnResume;
	}
	
	public void setCheckCampaignOnResume(boolean checkCampaignOnResume) {
		mCheckCampaignOnResume = checkCampaignOnResume;
	}
	
	public boolean isCampaignScreenActive() {
		return mCampaignScreenActive;
	}
	
	public void setCampaignScreenActive(boolean campaignScreenActive) {
		mCampaignScreenActive = campaignScreenActive;
	}
	
	public boolean isMessagesScreenActive() {
		return mMessagesScreenActive;
	}
	
	public void setMessagesScreenActive(boolean messagesScreenActive) {
		mMessagesScreenActive = messagesScreenActive;
	}
}
