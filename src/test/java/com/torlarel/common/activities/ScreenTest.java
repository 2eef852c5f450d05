package com.torlarel.common.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torlarel.stubs.BackendServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the backend stand-in and launches MainActivity as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	@Before
	public void startServer() throws IOException {
		// start() returns at once when the server already runs, so one server serves every test in
		// the process.
		BackendServer.start();
	}

	public static ActivityController<MainActivity> launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Idles the main looper until the condition holds, for five seconds at most. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 10 ms sleep give about five seconds; the sleep lets server threads answer.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** The next screen the activity starts, waiting for it. */
	public static Intent awaitStarted(Activity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so the first non-null one is kept here; null
		// after a timeout.
		idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}
}
