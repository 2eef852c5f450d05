/*
 * Opens tabs by starting the screen class that ActivitySelector returns, which is always
 * MainActivity. Each start carries the fragment name, the label and the extras. A message opens
 * its own tab when that tab exists; otherwise it opens a single web view on the message URL.
 */
package com.torlarel.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torlarel.api.navigation.TabsManager;
import com.torlarel.app.ActivitySelector;
import com.torlarel.app.AppCore;
import com.torlarel.common.entities.TabEntity;
import com.torlarel.messages.BZMessageEntity;

public class TabUtils {
	
	/**
	 * Opens the message's tab when it is active, otherwise the message's URL.
	 */
	public static void openLinkedTab(Activity activity, BZMessageEntity message) {
		Bundle extras = new Bundle();
		// isActiveTab is the same getTab lookup, so the tab below is non-null when this branch
		// runs.
		if (TabsManager.getInstance().isActiveTab(message.getTabId())) {
			TabEntity tab = AppCore.getInstance().getAppSettings().getTab(message.getTabId());
			// MainActivity and its base read TAB_ID to choose the tab's own settings.
			extras.putString("TAB_ID", tab.getId());
			openTab(activity, tab.getViewController(), tab.getLabel(), extras);
		} else {
			extras.putString("URL", message.getUrl());
			// MainActivity loads this URL into its web view; the label is null, so TAB_LABEL is
			// put as null.
			openTab(activity, "WEB_VIEW_SINGLE_FRAGMENT", null, extras);
		}
	}
	
	public static void openSpecialTab(Activity activity, String viewController, String label, Bundle extras) {
		openTab(activity, viewController, label, extras);
	}
	
	private static void openTab(Activity activity, String fragment, String label, Bundle extras) {
		Intent in = new Intent(activity, ActivitySelector.getActivityClass(fragment));
		in.putExtra("TAB_FRAGMENT", fragment);
		in.putExtra("TAB_LABEL", label);
		if (extras != null) {
			// Added after the fixed extras, so a TAB_FRAGMENT or TAB_LABEL key in extras overrides
			// them.
			in.putExtras(extras);
		}
		activity.startActivity(in);
	}
}
