/*
 * Holds the app code that DataSource adds to requests.
 */
package com.torlarel.storage;

public class CachingManager {
	
	private String mAppCode;
	
	public CachingManager(String appCode) {
		mAppCode = appCode;
	}
	
	public String getAppCode() {
		return mAppCode;
	}
}
