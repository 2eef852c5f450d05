/*
 * Holds the single ImageFetcher, and with it its memory cache, for the app's lifetime.
 */
package com.torlarel.images.google.caching;

public class ImageFetcherAccessor {
	
	private ImageFetcher mImageFetcher = new ImageFetcher();
	
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}
}
