/*
 * Checks the media and call permission flows of MainActivity's photo and video dialog. Each test
 * launches the screen with the campaign check off, clicks the dialog's buttons, and checks the
 * permission request codes and started intents. grantAndAnswer grants the one permission that was
 * asked for and delivers the result, after which the passed action should run once.
 */
package com.torlarel.common.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.torlarel.app.AppCore;
import com.torlarel.layout.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MediaPermissionsTest extends ScreenTest {

	private MainActivity activity;

	/**
	 * Counts the runs of action, the callback every test passes.
	 */
	private AtomicInteger runs = new AtomicInteger();

	private Runnable action = runs::incrementAndGet;

	@Before
	public void launchScreen() {
		// Turned off before launch so that no campaign screen shows up among the started
		// activities these tests read.
		AppCore.getInstance().setCheckCampaignOnResume(false);
		activity = launch(new Intent()).get();
	}

	private View dialogButton(int id) {
		// The dialog the screen opened most recently.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog.findViewById(id);
	}

	private void grantAndAnswer(String permission) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Exactly this one permission must have been requested.
		assertArrayEquals(new String[] {permission}, request.requestedPermissions);
		shadowOf(activity.getApplication()).grantPermissions(permission);
		// Grant result 0 equals PackageManager.PERMISSION_GRANTED.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
	}

	@Test
	public void photoOnlyDialogShowsPhotoButtonsAndCancelsOnce() {
		// The five-argument form with true shows only the photo buttons.
		activity.openChoosePhotoDialog(null, action, null, action, true);
		assertEquals(View.VISIBLE, dialogButton(R.id.take_photo_button).getVisibility());
		assertEquals(View.VISIBLE, dialogButton(R.id.choose_image_from_library_button).getVisibility());
		assertEquals(View.GONE, dialogButton(R.id.take_video_button).getVisibility());
		assertEquals(View.GONE, dialogButton(R.id.choose_video_from_library_button).getVisibility());
		dialogButton(R.id.email_photo_cancel).performClick();
		// A second click on cancel must not run the action again.
		dialogButton(R.id.email_photo_cancel).performClick();
		assertEquals(1, runs.get());
	}

	@Test
	public void takePhotoAsksForCameraThenReopensAndRuns() {
		activity.openChoosePhotoDialog(null, action, null);
		dialogButton(R.id.take_photo_button).performClick();
		// The camera is asked for with request code 1, and the action waits.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(0, runs.get());
		grantAndAnswer(Manifest.permission.CAMERA);
		// After the grant, the next click on the same button runs the action.
		dialogButton(R.id.take_photo_button).performClick();
		assertEquals(1, runs.get());
	}

	@Test
	public void libraryAsksForStorageThenStartsChooser() {
		activity.openChoosePhotoDialog(null, action, null);
		dialogButton(R.id.choose_image_from_library_button).performClick();
		// The permission prompt is the only screen started so far
		assertEquals(8, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		grantAndAnswer(Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"image/*"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
	}

	@Test
	public void videoLibraryChooserOffersVideos() {
		// Granted in advance, so the click goes straight to the chooser without a prompt.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		activity.openChoosePhotoDialog(null, null, action);
		dialogButton(R.id.choose_video_from_library_button).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", pick.getType());
	}

	@Test
	public void callAsksForCallPhoneThenRuns() {
		activity.checkCallPermission(true, action);
		// The call permission is asked for with request code 9, and the action waits for the
		// answer.
		assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(0, runs.get());
		grantAndAnswer(Manifest.permission.CALL_PHONE);
		assertEquals(1, runs.get());
	}
}
