/*
 * Declares a screen's background contract: its view, a settable URL, a load call and a callback
 * taking the loaded bitmap.
 */
package com.torlarel.api.interfaces;

import android.graphics.Bitmap;
import android.view.View;

public interface BackgroundInterface {
	
	View getBackgroundView();
	
	String getBackgroundURL();
	
	void setBackgroundURL(String url);
	
	void loadBackground();
	
	void onBackgroundLoaded(String bgURL, Bitmap bgBitmap);
}
