package com.torlarel.images.google.caching;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import com.torlarel.app.DataSource;

/**
 * Loads images over HTTP off the main thread and keeps them in a memory cache by url.
 */
public class ImageFetcher {
	
	/**
	 * The capacity is counted in bytes through sizeOf: 16 MiB. A 1080 x 1920 ARGB_8888 bitmap
	 * takes 8,294,400 bytes, so two of them fit.
	 */
	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
		
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	
	public void loadImage(final ImageLoadParams params) {
		final DefaultImageLoadCallback callback = params.getLoadCallback();
		// The cache is keyed by url alone, so a later request at another size gets the first
		// decode.
		Bitmap cached = mMemoryCache.get(params.getUrl());
		if (cached != null) {
			callback.onImageLoaded(params.getUrl(), cached, params.getView());
			return;
		}
		// Cleared first, so the view shows no earlier image while this one downloads.
		callback.onClearImage(params.getUrl(), params.getView());
		// execute() runs on AsyncTask's serial executor, one task at a time.
		new AsyncTask<Void, Void, Bitmap>() {
			
			@Override
			protected Bitmap doInBackground(Void... voids) {
				return download(params.getUrl(), params.getWidth(), params.getHeight());
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Failures are not cached, so the next request for the url tries again.
				if (bitmap != null) {
					mMemoryCache.put(params.getUrl(), bitmap);
				}
				// The callback is called even when the bitmap is null.
				callback.onImageLoaded(params.getUrl(), bitmap, params.getView());
			}
		}.execute();
	}
	
	/**
	 * Decodes the image sampled down by powers of two while it stays at least width x height;
	 * null when it can't be had.
	 */
	private static Bitmap download(String url, int width, int height) {
		byte[] data = DataSource.getBytes(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		// A width or height of 0 or less means no target, so the image is decoded at full size.
		if (width > 0 && height > 0) {
			// For example, a 4000 x 3000 image with a 1000 x 700 target doubles to 2, then 4 (1000
			// x 750), and stops before 8 (500 < 1000). Undecodable data has a negative size, so
			// the loop never runs.
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// Returns null for undecodable data.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
