package com.torlarel.utils;

import android.graphics.Color;

public class ColorUtils {
	
	/**
	 * Brightness from 0 to 1 (the HSV value); no colour counts as white.
	 */
	public static float getColorBrightness(Integer color) {
		if (color == null) {
			return 1f;
		}
		float[] hsv = new float[3];
		// colorToHSV ignores alpha, so an 0xRRGGBB value works as it is.
		Color.colorToHSV(color, hsv);
		return hsv[2];
	}
}
