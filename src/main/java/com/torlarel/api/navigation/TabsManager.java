/*
 * Process-wide singleton that counts a tab as active only when the app settings hold a tab with
 * that id, so an unknown or null id is inactive.
 */
package com.torlarel.api.navigation;

import com.torlarel.app.AppCore;

public class TabsManager {
	
	private static final TabsManager sInstance = new TabsManager();
	
	public static TabsManager getInstance() {
		return sInstance;
	}
	
	public boolean isActiveTab(String tabId) {
		return AppCore.getInstance().getAppSettings().getTab(tabId) != null;
	}
}
