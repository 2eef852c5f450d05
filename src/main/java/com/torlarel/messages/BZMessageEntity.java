/*
 * Serializable push message: its id, the id of the tab it links to, a fallback URL and whether it
 * is still unread.
 */
package com.torlarel.messages;

import java.io.Serializable;

public class BZMessageEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String mId;
	
	private String mTabId;
	
	private String mUrl;
	
	/**
	 * A message starts as new until setIsNew(false) is called.
	 */
	private boolean mIsNew = true;
	
	public BZMessageEntity(String id, String tabId, String url) {
		mId = id;
		mTabId = tabId;
		mUrl = url;
	}
	
	public String getId() {
		return mId;
	}
	
	public String getTabId() {
		return mTabId;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public boolean isNew() {
		return mIsNew;
	}
	
	public void setIsNew(boolean isNew) {
		mIsNew = isNew;
	}
}
