/*
 * Shows a loaded bitmap on a view. An ImageView gets it as its image and any other view as its
 * background; clearing undoes either.
 */
package com.torlarel.images.google.caching;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a loaded image in its view: an ImageView's image, any other view's background.
 */
public class DefaultImageLoadCallback {
	
	private Context mContext;
	
	public DefaultImageLoadCallback(Context context) {
		mContext = context;
	}
	
	public void onImageLoaded(String url, Bitmap bitmap, View view) {
		// A failed load passes a null bitmap, so the view keeps what onClearImage left, usually
		// nothing.
		if (bitmap == null || view == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView)view).setImageBitmap(bitmap);
		} else {
			// The context's resources give the drawable the right density.
			view.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}
	
	public void onClearImage(String url, View view) {
		// A null view is ignored in both branches.
		if (view instanceof ImageView) {
			((ImageView)view).setImageDrawable(null);
		} else if (view != null) {
			view.setBackground(null);
		}
	}
}
