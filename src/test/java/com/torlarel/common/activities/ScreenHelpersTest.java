/*
 * Tests MainActivity helpers: the progress dialog and its persistent mode, button layout params on
 * phone and large screens, passing activity results on to the sharing listener, and the
 * Calligraphy font wrapper. launchScreen runs before each test, turns off the campaign check and
 * starts a new activity. It keeps the controller so that tests can pause that same activity.
 */
package com.torlarel.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;

import com.torlarel.app.AppCore;
import com.torlarel.layout.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ScreenHelpersTest extends ScreenTest {

	private ActivityController<MainActivity> controller;

	private MainActivity activity;

	@Before
	public void launchScreen() {
		AppCore.getInstance().setCheckCampaignOnResume(false);
		controller = launch(new Intent());
		activity = controller.get();
	}

	@Test
	public void persistentProgressOutlivesHideAndPause() {
		// ShadowDialog.getLatestDialog gives the dialog most recently shown. This test expects
		// later calls to reuse that same dialog object.
		activity.showProgress();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		activity.hideProgress();
		assertFalse(dialog.isShowing());

		// In persistent mode, a plain hideProgress and a pause must both leave the dialog showing.
		// Only hidePersistentProgress closes it.
		activity.showPersistentProgress();
		activity.hideProgress();
		controller.pause();
		assertTrue(dialog.isShowing());
		activity.hidePersistentProgress();
		assertFalse(dialog.isShowing());
	}

	/**
	 * getDimensionPixelSize turns the dimens into pixels, so they compare directly with the layout
	 * params. The right margin must equal the left one.
	 */
	private void assertButtonParams(int marginRes) {
		LinearLayout.LayoutParams params = activity.getButtonLayoutParams();
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.button_height), params.height);
		assertEquals(activity.getResources().getDimensionPixelSize(marginRes), params.leftMargin);
		assertEquals(params.leftMargin, params.rightMargin);
	}

	@Test
	public void phoneButtonsTakeMediumMargins() {
		assertButtonParams(R.dimen.common_padding_medium1);
	}

	/**
	 * The "large" qualifier runs this test with a large screen. There the margin is expected to be
	 * common_padding_small2 instead of common_padding_medium1.
	 */
	@Test
	@Config(qualifiers = "large")
	public void tabletButtonsTakeSmallMargins() {
		assertButtonParams(R.dimen.common_padding_small2);
	}

	@Test
	public void activityResultReachesSharingListener() {
		// A lambda can capture only effectively final locals, so an array holds the request code
		// (slot 0) and the result code (slot 1).
		int[] received = new int[2];
		activity.setSharingOnActivityResultListener((requestCode, resultCode) -> {
			received[0] = requestCode;
			received[1] = resultCode;
		});
		// Calling onActivityResult directly with request 7, RESULT_OK and no data checks that both
		// codes reach the listener unchanged.
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		assertEquals(7, received[0]);
		assertEquals(Activity.RESULT_OK, received[1]);
	}

	@Test
	public void webFontWrapsBaseContext() {
		assertTrue(activity.getBaseContext() instanceof CalligraphyContextWrapper);
	}
}
