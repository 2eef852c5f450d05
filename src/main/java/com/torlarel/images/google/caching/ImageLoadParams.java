/*
 * Mutable request for ImageFetcher: target view, callback, URL and optional size, plus other
 * display options.
 */
package com.torlarel.images.google.caching;

import android.view.View;
import android.widget.ImageView;

import com.torlarel.model.UiSettings;

public class ImageLoadParams {
	
	/**
	 * The view the callback draws on; it may be null, which the default callback ignores.
	 */
	private View mView;
	
	/**
	 * Must be set before loadImage, because the fetcher calls it without a null check.
	 */
	private DefaultImageLoadCallback mLoadCallback;
	
	private Integer mTint;
	
	/**
	 * Also the memory-cache key, so equal URLs share one cached bitmap whatever size was asked.
	 */
	private String mUrl;
	
	private UiSettings mSettings;
	
	/**
	 * When width or height is 0 or less, the image is decoded at full size; otherwise it is
	 * sampled down while it stays at least this size.
	 */
	private int mWidth;
	
	private int mHeight;
	
	private int mImageType;
	
	private ImageView.ScaleType mImageScaleType;
	
	public View getView() {
		return mView;
	}
	
	public void setView(View view) {
		mView = view;
	}
	
	public DefaultImageLoadCallback getLoadCallback() {
		return mLoadCallback;
	}
	
	public void setLoadCallback(DefaultImageLoadCallback loadCallback) {
		mLoadCallback = loadCallback;
	}
	
	public void setTint(Integer tint) {
		mTint = tint;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	public void setSettings(UiSettings settings) {
		mSettings = settings;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public void setWidth(int width) {
		mWidth = width;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public void setHeight(int height) {
		mHeight = height;
	}
	
	public void setImageType(int imageType) {
		mImageType = imageType;
	}
	
	public void setImageScaleType(ImageView.ScaleType imageScaleType) {
		mImageScaleType = imageScaleType;
	}
}
