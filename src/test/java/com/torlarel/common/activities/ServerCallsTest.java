/*
 * Tests the calls MainActivity makes to the local BackendServer. One is the tab-access report,
 * which is sent only when the launch intent has a TAB_ID. The other is the campaign check, which
 * opens the campaign URL as a single web-view screen. The answers come from an HTTP server running
 * on other threads, so the tests poll with ScreenTest's idleUntil and awaitStarted. Unlike the
 * other screen tests, these leave the campaign check on.
 */
package com.torlarel.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.webkit.WebView;

import com.torlarel.app.AppCore;
import com.torlarel.common.components.BZProgressDialog;
import com.torlarel.layout.R;
import com.torlarel.stubs.BackendServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ServerCallsTest extends ScreenTest {

	/**
	 * The server answers the campaign check from stubs/server/campaigns.properties, so this URL
	 * must match the entry there.
	 */
	private static final String CAMPAIGN_URL = "http://localhost:8089/campaign.html";

	@Test
	public void tabAccessIsReportedOnlyWithTabId() throws Exception {
		// REPORTS is static, and BackendServer.start does nothing once a server exists, so earlier
		// tests' reports are still there until cleared.
		BackendServer.REPORTS.clear();
		// Any report would reach the server before the campaign check that follows it
		assertNotNull(awaitStarted(launch(new Intent()).get()));
		assertTrue(BackendServer.REPORTS.isEmpty());

		launch(new Intent().putExtra("TAB_ID", "1").putExtra("SECTION_ID", "3").putExtra("ITEM_ID", "4"));
		// The exact query fixes the names and order: app_code first, then TAB_ID as tab_id,
		// SECTION_ID as cat_id and ITEM_ID as item_id. idleUntil gives up after 500 rounds of
		// about 10 ms each.
		assertTrue(idleUntil(() -> BackendServer.REPORTS.contains("app_code=demo&tab_id=1&cat_id=3&item_id=4")));
	}

	@Test
	public void campaignIsCheckedOnFirstResumeFromBackgroundAndOnBroadcast() throws Exception {
		ActivityController<MainActivity> first = launch(new Intent());
		// A BZProgressDialog is showing while the launch checks for a campaign. Once the campaign
		// screen has started, that dialog must be hidden.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof BZProgressDialog);
		Intent campaign = awaitStarted(first.get());
		assertFalse(progress.isShowing());
		assertEquals(CAMPAIGN_URL, campaign.getStringExtra("URL"));
		assertTrue(campaign.getBooleanExtra("IS_CAMPAIGN", false));
		assertEquals("WEB_VIEW_SINGLE_FRAGMENT", campaign.getStringExtra("TAB_FRAGMENT"));

		// The campaign screen in front: back from background it does not check
		first.pause();
		// The campaign intent opens a second MainActivity whose web view must load the campaign
		// URL.
		ActivityController<MainActivity> campaignScreen = launch(campaign);
		WebView webView = campaignScreen.get().findViewById(R.id.web_view);
		assertEquals(CAMPAIGN_URL, shadowOf(webView).getLastLoadedUrl());
		// This tells AppCore the UI was hidden, as when the app goes to the background. Resuming
		// the campaign screen must not check again: a check would show a new progress dialog, and
		// the latest dialog must still be the first one.
		AppCore.getInstance().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		campaignScreen.pause().resume();
		assertSame(progress, ShadowDialog.getLatestDialog());

		campaignScreen.pause();
		AppCore.getInstance().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		// Resuming the first screen after the app went to the background checks again and starts
		// the campaign screen once more.
		first.resume();
		assertEquals(CAMPAIGN_URL, awaitStarted(first.get()).getStringExtra("URL"));

		first.get().sendBroadcast(new Intent("message_action_check_campaign").setPackage(first.get().getPackageName()));
		assertEquals(CAMPAIGN_URL, awaitStarted(first.get()).getStringExtra("URL"));
		// The campaign screen must not have started anything during this whole test.
		assertNull(shadowOf(campaignScreen.get()).getNextStartedActivity());
	}
}
