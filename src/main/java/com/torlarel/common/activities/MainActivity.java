/*
 * The single screen every tab opens in. It sets its title and, when the intent carries a URL,
 * shows and loads a web view. Each resume publishes to AppCore whether this screen is a campaign
 * or the messages tab, then runs the campaign check. Each pause clears both flags.
 */
package com.torlarel.common.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.torlarel.app.AppCore;
import com.torlarel.layout.R;

/**
 * The launcher and the app's one screen class: every tab opens in it.
 */
public class MainActivity extends CommonBackgroundFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// The title is changed only when the base screen provides one, otherwise the default
		// stays.
		if (getPageTitle() != null) {
			setTitle(getPageTitle());
		}
		// TabUtils puts this extra for a message whose tab is inactive; without it the web view
		// stays in its layout state.
		String url = getIntent().getStringExtra("URL");
		if (url != null) {
			WebView webView = (WebView)findViewById(R.id.web_view);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A missing IS_CAMPAIGN extra counts as false.
		AppCore.getInstance().setCampaignScreenActive(getIntent().getBooleanExtra("IS_CAMPAIGN", false));
		// Exact, case-sensitive match on the fragment name; a missing extra gives false.
		AppCore.getInstance().setMessagesScreenActive(TextUtils.equals(getIntent().getStringExtra("TAB_FRAGMENT"), "messagesviewcontroller"));
		// Runs after both flags are set, so the check sees this screen's state.
		checkCampaignOnResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here so a paused screen never leaves its flags set for the next one.
		AppCore.getInstance().setCampaignScreenActive(false);
		AppCore.getInstance().setMessagesScreenActive(false);
	}
}
