/*
 * Tests how MainActivity reacts to the "message_action_update_message_list" broadcast that carries
 * a message and a flag for opening the messages tab. push sends that broadcast, runs the main
 * looper so the receiver handles it, and returns the screen it started, or null if it started
 * none. storedIsNew reads the message's is_new column back from BZMessageDatabase. Both tests turn
 * off the campaign check on resume before launching. ServerCallsTest shows that a plain launch
 * otherwise starts a campaign screen, which push would then pick up.
 */
package com.torlarel.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.torlarel.app.AppCore;
import com.torlarel.common.social.stats.UserStatsProfile;
import com.torlarel.messages.BZMessageDatabase;
import com.torlarel.messages.BZMessageEntity;

import org.junit.Test;

public class PushMessagesTest extends ScreenTest {

	/**
	 * Each test sets this before calling push, because push sends through it and reads what it
	 * started.
	 */
	private MainActivity activity;

	private Intent push(BZMessageEntity message, boolean openMessageTab) {
		// setPackage limits delivery to receivers in this app's own package.
		activity.sendBroadcast(new Intent("message_action_update_message_list").setPackage(activity.getPackageName())
				.putExtra("RICH_PUSH_PROPERTY", message).putExtra("OPEN_MESSAGE_TAB_PROPERTY", openMessageTab));
		// Delivery and the receiver's work are queued on the main looper, so it must be idled
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// This takes the intent off the shadow's queue, so each push sees only what it caused.
		return shadowOf(activity).getNextStartedActivity();
	}

	private int storedIsNew(String id) {
		try (Cursor cursor = BZMessageDatabase.getInstance().getReadableDatabase()
				.rawQuery("SELECT is_new FROM messages WHERE id = ?", new String[] {id})) {
			// If no row has this id, the assertion fails with a clear message instead of a cursor
			// error.
			assertTrue(cursor.moveToFirst());
			return cursor.getInt(0);
		}
	}

	@Test
	public void pushOpensLinkedTabUrlOrMessagesTab() {
		AppCore.getInstance().setCheckCampaignOnResume(false);
		activity = launch(new Intent()).get();

		// A second argument of "1" is expected to come back as TAB_ID "1", the Home tab. is_new is
		// then 0, so opening the message also marks it read.
		Intent tab = push(new BZMessageEntity("m1", "1", null), false);
		assertEquals("1", tab.getStringExtra("TAB_ID"));
		assertEquals("Home", tab.getStringExtra("TAB_LABEL"));
		assertEquals("webviewcontroller", tab.getStringExtra("TAB_FRAGMENT"));
		assertEquals(0, storedIsNew("m1"));

		Intent url = push(new BZMessageEntity("m2", "9", "http://localhost:8089/news.html"), false);
		assertEquals("http://localhost:8089/news.html", url.getStringExtra("URL"));
		assertEquals("WEB_VIEW_SINGLE_FRAGMENT", url.getStringExtra("TAB_FRAGMENT"));
		assertEquals(0, storedIsNew("m2"));

		Intent messages = push(null, true);
		assertEquals("messagesviewcontroller", messages.getStringExtra("TAB_FRAGMENT"));
		assertEquals("Messages", messages.getStringExtra("TAB_LABEL"));
		assertTrue(messages.getBooleanExtra("OPEN_PAGE_FROM_NOTIFICATION", false));
		assertEquals(1, activity.getSharedPreferences(UserStatsProfile.PREFS_NAME, Context.MODE_PRIVATE)
				.getInt(UserStatsProfile.NUMBER_OF_MESSAGES, 0));

		// Tab "9" opens a page only when a URL comes with it; without one nothing starts.
		assertNull(push(new BZMessageEntity("m3", "9", null), false));
	}

	@Test
	public void messagesTabIsNotOpenedOverItself() {
		AppCore.getInstance().setCheckCampaignOnResume(false);
		activity = launch(new Intent().putExtra("TAB_FRAGMENT", "messagesviewcontroller")).get();
		// When the activity already shows the messages tab, a push asking for that tab starts
		// nothing.
		assertNull(push(null, true));
	}
}
