/*
 * Checks the device size that a launched screen stores in AppCore in portrait and in landscape.
 */
package com.torlarel.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;

import com.torlarel.app.AppCore;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class DeviceSizeTest extends ScreenTest {

	@Test
	public void portraitStoresShortSideAsWidthAndHeightLessStatusBar() {
		MainActivity activity = launch(new Intent()).get();
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		Resources res = activity.getResources();
		// The platform's status bar height, read by resource name.
		int statusBar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
		assertTrue(AppCore.getInstance().getDeviceWidth() < AppCore.getInstance().getDeviceHeight());
		// The stored height is the display height minus the status bar.
		assertEquals(size.y - statusBar, AppCore.getInstance().getDeviceHeight());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeStoresLongSideAsWidth() {
		launch(new Intent());
		// In landscape the long side is stored as the width.
		assertTrue(AppCore.getInstance().getDeviceWidth() > AppCore.getInstance().getDeviceHeight());
	}
}
