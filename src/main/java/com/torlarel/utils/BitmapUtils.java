package com.torlarel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

public class BitmapUtils {
	
	/**
	 * Returns a new mutable bitmap of the given size holding the source scaled to fill it.
	 */
	public static Bitmap getScaledBitmap(Bitmap source, int width, int height) {
		// ARGB_8888 uses 4 bytes per pixel, so 1080 x 1920 takes 8,294,400 bytes.
		Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A null source rect takes the whole source, and the aspect ratio is not kept. The filter
		// flag smooths the scaling.
		new Canvas(scaled).drawBitmap(source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}
	
	/**
	 * Paints the opaque colour behind the bitmap's pixels in place: transparent parts take the
	 * colour, opaque ones stay.
	 */
	public static void replacePixels(Bitmap bitmap, int color) {
		// The mask makes the colour opaque, so 0x0d47a1 is drawn as 0xff0d47a1. A Canvas needs a
		// mutable bitmap; an immutable one throws IllegalStateException.
		new Canvas(bitmap).drawColor(0xff000000 | color, PorterDuff.Mode.DST_OVER);
	}
}
