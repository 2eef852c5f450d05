/*
 * View helpers: inflating a layout without a parent, and painting a root view with the settings'
 * colour.
 */
package com.torlarel.utils;

import android.content.Context;
import android.view.View;

import com.torlarel.common.localization.BZLayoutInflater;
import com.torlarel.model.UiSettings;

public class ViewUtils {
	
	public static View loadLayout(Context context, int layoutResID) {
		// A null root means the view is returned unattached.
		return BZLayoutInflater.inflate(context, layoutResID, null);
	}
	
	public static void setRootBgColor(View view, UiSettings settings) {
		if (view != null && settings != null && settings.getBgColor() != null) {
			// The stored colour has no alpha, so it is made opaque here: 0x1B5E20 becomes
			// 0xFF1B5E20. Without a colour, the view is left unchanged.
			view.setBackgroundColor(0xff000000 | settings.getBgColor());
		}
	}
}
