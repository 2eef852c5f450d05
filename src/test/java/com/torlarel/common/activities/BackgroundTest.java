/*
 * Robolectric checks of the launcher background: the image scaled to the stored device size,
 * transparent parts filled with the colour, the status bar tint, an immediate cache hit on a
 * second screen, a colour-only tab, a resume without UI settings and a failed image URL.
 */
package com.torlarel.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.torlarel.app.AppCore;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class BackgroundTest extends ScreenTest {

	@Test
	public void launcherShowsScaledRecolouredImageAndDarkStatusBar() throws Exception {
		MainActivity activity = launch(new Intent()).get();
		// The image arrives asynchronously, so the test waits for the bitmap before reading it.
		assertTrue(idleUntil(() -> activity.backgroundImageView.getDrawable() instanceof BitmapDrawable));
		Bitmap bitmap = ((BitmapDrawable)activity.backgroundImageView.getDrawable()).getBitmap();
		// The bitmap is expected to match the width and height stored in AppCore exactly.
		assertEquals(AppCore.getInstance().getDeviceWidth(), bitmap.getWidth());
		assertEquals(AppCore.getInstance().getDeviceHeight(), bitmap.getHeight());
		// The corner is expected to hold the opaque background colour and the centre the image's
		// own pixel.
		assertEquals(0xff0d47a1, bitmap.getPixel(0, 0));
		assertEquals(0xffffc107, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
		// The status bar uses the same RGB as the corner, with alpha 0x4c.
		assertEquals(0x4c0d47a1, activity.getWindow().getStatusBarColor());
		// The next screen takes the image from the memory cache, at once
		assertTrue(launch(new Intent()).get().backgroundImageView.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void tabWithoutUrlShowsItsColourOnTheRoot() {
		// Tab "1" is expected to have a colour but no image URL.
		MainActivity activity = launch(new Intent().putExtra("TAB_ID", "1")).get();
		// No image view drawable, and the colour goes on the window's decor view.
		assertNull(activity.backgroundImageView.getDrawable());
		assertEquals(0xff1b5e20, ((ColorDrawable)activity.getWindow().getDecorView().getBackground()).getColor());
	}

	@Test
	public void screenWithoutUiSettingsResumes() {
		ActivityController<MainActivity> controller = launch(new Intent());
		// The screen drops its settings, and the pause and resume below must still leave it with a
		// background.
		controller.get().setUiSettings(null);
		controller.pause().resume();
		assertTrue(controller.get().hasBackground());
	}

	@Test
	public void failedImageLeavesTheColour() throws Exception {
		// A URL the local server cannot serve makes the download return null.
		MainActivity activity = launch(new Intent().putExtra("BG_URL_EXTRA", "http://localhost:8089/missing.png")).get();
		// The campaign check runs after the image load on the same serial executor
		assertTrue(awaitStarted(activity) != null);
		// The failed load leaves the image empty and the colour on the image view's background.
		assertNull(activity.backgroundImageView.getDrawable());
		assertEquals(0xff0d47a1, ((ColorDrawable)activity.backgroundImageView.getBackground()).getColor());
	}
}
