package com.torlarel.app;

import com.torlarel.common.activities.MainActivity;

public class ActivitySelector {
	
	/**
	 * Every tab opens in the app's one screen class.
	 */
	public static Class<?> getActivityClass(String tabFragment) {
		// tabFragment is not consulted here; openTab sends the fragment name as an intent extra
		// instead.
		return MainActivity.class;
	}
}
