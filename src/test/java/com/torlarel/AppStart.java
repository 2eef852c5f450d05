/*
 * Runs the app's launcher screen in Robolectric and prints what it shows. It finds the launcher
 * activity through the package manager, builds it through setup, and waits until the background
 * ImageView holds a bitmap and the campaign check has started a screen. It then prints the screen
 * name and title, the device size stored in AppCore, two background pixels, the status bar colour
 * and the started campaign intent's IS_CAMPAIGN flag and URL.
 */
package com.torlarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlarel.app.AppCore;
import com.torlarel.common.activities.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, not a test: `mvn -B test -Dtest=AppStart` launches the launcher
 * screen with the backend stand-in serving and prints what the app shows.
 */
public class AppStart extends ScreenTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher entry decides which screen starts, so the run follows whatever
		// activity is marked as the launcher.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = (Class<? extends Activity>)Class.forName(launcher.getComponent().getClassName());
		// setup() drives the activity through create, start, postCreate, resume and visible.
		Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
		// Expects the layout root to be a ViewGroup whose first child is the background ImageView.
		ViewGroup frame = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		ImageView background = (ImageView)frame.getChildAt(0);
		// A one-element array lets the lambda keep the intent it captured.
		Intent[] campaign = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is stored on the first hit
		// and never asked for again while waiting for the bitmap.
		idleUntil(() -> background.getDrawable() instanceof BitmapDrawable
				&& (campaign[0] != null || (campaign[0] = shadowOf(activity).getNextStartedActivity()) != null));

		AppCore core = AppCore.getInstance();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title \"" + activity.getTitle() + "\"");
		System.out.println("Device size in AppCore: " + core.getDeviceWidth() + " x " + core.getDeviceHeight());
		if (background.getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)background.getDrawable()).getBitmap();
			// Prints the centre and the corner pixel, so both the image's own pixels and the
			// recoloured parts show.
			System.out.printf("Background bitmap: %d x %d, centre #%08X, corner #%08X%n", bitmap.getWidth(), bitmap.getHeight(),
					bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2), bitmap.getPixel(0, 0));
		} else {
			System.out.println("Background bitmap: none");
		}
		System.out.printf("Status bar colour: #%08X%n", activity.getWindow().getStatusBarColor());
		// Null when no screen was started before the wait ended.
		if (campaign[0] != null) {
			System.out.println("Campaign check opened " + campaign[0].getComponent().getShortClassName() + " (IS_CAMPAIGN "
					+ campaign[0].getBooleanExtra("IS_CAMPAIGN", false) + ") with URL " + campaign[0].getStringExtra("URL"));
		} else {
			System.out.println("Campaign check opened nothing");
		}
	}
}
