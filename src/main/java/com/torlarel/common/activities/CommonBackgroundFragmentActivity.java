/*
 * Base activity for screens that draw their content over a full-screen background image. On
 * create, resume and rotation it stores the screen size in AppCore and loads the background. The
 * background is fetched asynchronously through the ImageFetcher, scaled, tinted and then applied
 * by onBackgroundLoaded on the UI thread. Between onResume and onPause it listens for in-app
 * broadcasts that open pushed messages or trigger a campaign check. It also holds a shared
 * progress dialog and a photo/video chooser dialog whose actions wait on runtime permissions. Two
 * background tasks report tab access to the server and fetch a campaign review URL.
 */
package com.torlarel.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torlarel.api.interfaces.BackgroundInterface;
import com.torlarel.api.navigation.TabsManager;
import com.torlarel.app.ActivitySelector;
import com.torlarel.app.AppCore;
import com.torlarel.app.DataSource;
import com.torlarel.app.UnModalAsyncTask;
import com.torlarel.common.components.BZProgressDialog;
import com.torlarel.common.localization.BZLayoutInflater;
import com.torlarel.common.social.stats.UserStatsProfile;
import com.torlarel.common.social.ui.SharingOnActivityResultListener;
import com.torlarel.constants.AppConstants;
import com.torlarel.images.google.caching.DefaultImageLoadCallback;
import com.torlarel.images.google.caching.ImageFetcher;
import com.torlarel.images.google.caching.ImageLoadParams;
import com.torlarel.layout.R;
import com.torlarel.messages.BZMessageDatabase;
import com.torlarel.messages.BZMessageEntity;
import com.torlarel.model.UiSettings;
import com.torlarel.storage.StorageException;
import com.torlarel.utils.BitmapUtils;
import com.torlarel.utils.ColorUtils;
import com.torlarel.utils.StringUtils;
import com.torlarel.utils.TabUtils;
import com.torlarel.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ralphpina.permissionsmanager.PermissionsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class CommonBackgroundFragmentActivity extends FragmentActivity implements
											BackgroundInterface, AppConstants {
	/**
	 * Tab id put on campaign screen intents, which belong to no tab.
	 */
	protected static final String NO_TAB_DEFINED = "-1";
	
	/**
	 * updateStatusBarColor tints the status bar only when the brightness of the settings'
	 * background color is below this value.
	 */
	private static float STATUSBAR_WHITE_BRIGTNESS_LIMIT_VALUE = 0.7f;
	
	/**
	 * Root of the layout inflated by setContentView; it sits above backgroundImageView inside a
	 * FrameLayout.
	 */
	protected ViewGroup mContentView;
	
	protected ImageFetcher mImageFetcher;

	/**
	 * Set true by onBackgroundLoaded once a bitmap or the fallback color is applied.
	 * onConfigurationChanged clears it, so the next load fetches again and rescales.
	 */
	protected boolean mIsBackgroundLoaded = false;
	
	protected UiSettings mUISettings;
	
	private BZProgressDialog mProgressDialog;
	
	/**
	 * Background URL cached by getBackgroundURL, from the intent extra first and then from the UI
	 * settings; setBackgroundURL overwrites it.
	 */
	private String mBGUrl;
	
	/**
	 * URL of the bitmap last put on screen, compared with a requested URL to skip a repeated load.
	 */
	private String mLastBGUrl;

	/**
	 * While true, hideProgress leaves the dialog showing; only hidePersistentProgress clears it.
	 */
	private boolean persistentProgressDialog;

	private BZLayoutInflater mInflater;

	/**
	 * Image view created by setContentView(int). If it is null, onBackgroundLoaded draws the
	 * bitmap on the background view instead.
	 */
	protected ImageView backgroundImageView;

	/**
	 * Orientation refreshed before each defineDeviceParams call, which uses it to order width and
	 * height.
	 */
	private int orientation;
	
	protected String TAG = getClass().getSimpleName();
	
	/**
	 * Tab, section and item ids taken from the launching intent
	 */
	protected String mTabId;
	
	protected String mCatId;
	
	protected String mItemId;
	
	/**
	 * Saved by openChoosePhotoDialog so onRequestPermissionsResult can reopen the dialog with the
	 * same fragment and runnables after camera permission is granted.
	 */
	private Fragment mTakeMediaFragment;
	
	/**
	 * Registered in onResume and unregistered in onPause; it acts only on the two action strings
	 * it checks.
	 */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.equals(action, "message_action_update_message_list")) {
				handlePushFromIntent(intent);
			} else if(TextUtils.equals(action, "message_action_check_campaign")) {
				// A campaign check broadcast is dropped while AppCore reports that the app is not
				// running.
				if (!AppCore.getInstance().isAppRunning()) {
					return;
				}
				checkCampaign();
			}
		}
	};
	
	private Runnable mTakePhotoRunnable;
	
	private Runnable mTakeVideoRunnable;
	
	/**
	 * Work to run once storage permission is granted; it is stored only when
	 * checkStoragePermission actually sends a request.
	 */
	private Runnable mStorageRunnable;
	
	/**
	 * Same as mStorageRunnable, for the call permission.
	 */
	private Runnable mCallRunnable;
	
	/**
	 * Receives the request and result codes forwarded by onActivityResult. Only one listener is
	 * held, and setting a new one replaces the old.
	 */
	private SharingOnActivityResultListener sharingOnActivityResultListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation must be read before defineDeviceParams runs. init then reads the intent
		// extras.
		orientation = getResources().getConfiguration().orientation;
		defineDeviceParams();
		init();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation;
		// Clearing the flag makes loadBackground reload even the same URL, so the bitmap is
		// rescaled to the new dimensions.
		mIsBackgroundLoaded = false;
		defineDeviceParams();
		loadBackground();
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// When web fonts are enabled, the base context is wrapped by Calligraphy so that inflated
		// text views use the configured fonts.
		if (AppCore.getInstance().isWebFontActive()) {
			super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
		} else {
			super.attachBaseContext(newBase);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		orientation = getResources().getConfiguration().orientation;
		defineDeviceParams();
		loadBackground();
		// Paired with unregisterPushReciver in onPause.
		registerPushReceiver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterPushReciver();
		// Dismisses a non-persistent progress dialog when the activity pauses; a persistent one
		// stays up.
		hideProgress();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (sharingOnActivityResultListener != null) {
			sharingOnActivityResultListener.onActivityResult(requestCode, resultCode);
		}
	}

	/**
	 * Stores the screen size in AppCore, with the height reduced by the status bar height.
	 * Example: a 1080x1920 display with a 63px status bar gives 1080 by 1857 in portrait and 1920
	 * by 1017 in landscape.
	 */
	private void defineDeviceParams() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		
		int statusBarHeight = 0;
		// The status bar height is looked up by its platform resource name. If the name is not
		// found, 0 is subtracted.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		
		// Taking the min and max keeps the width and height matched to the orientation, even if
		// getSize reports them the other way round.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			int deviceWidth = width < height ? width : height;
			int deviceHeight = width > height ? width : height;
			AppCore.getInstance().setDeviceWidth(deviceWidth);
			AppCore.getInstance().setDeviceHeight(deviceHeight - statusBarHeight);
		} else {
			int deviceWidth = width > height ? width : height;
			int deviceHeight = width < height ? width : height;
			AppCore.getInstance().setDeviceWidth(deviceWidth);
			AppCore.getInstance().setDeviceHeight(deviceHeight - statusBarHeight);
		}
	}

	/**
	 * Inflates the layout resource and places it over a full-screen
	 * background image view.
	 *
	 * @param layoutResID Resource ID to be inflated.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent, so the root of the layout must be a ViewGroup or the cast
		// fails.
		mContentView = (ViewGroup)BZLayoutInflater.inflate(this, layoutResID, null);
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = new FrameLayout(this);
		backgroundImageView = new ImageView(this);
		frameLayout.setLayoutParams(mainParams);
		backgroundImageView.setLayoutParams(mainParams);
		mContentView.setLayoutParams(mainParams);
		// CENTER_CROP fills the screen while keeping the aspect ratio and crops whatever
		// overflows.
		backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		frameLayout.addView(backgroundImageView);
		// Added after the image view, so the content draws on top of the background.
		frameLayout.addView(mContentView);
		super.setContentView(frameLayout);
	}
	
	public void setSharingOnActivityResultListener(SharingOnActivityResultListener listener) {
		sharingOnActivityResultListener = listener;
	}
	
	/**
	 * Sends a tab access report to the server without any progress UI, since placeProgressBar,
	 * showProgress and hideProgress are all empty.
	 */
	private class TabAccessReportTask extends UnModalAsyncTask<Map<String, String>, Void, Boolean> {
		
		public TabAccessReportTask(CommonBackgroundFragmentActivity activity, List<WeakReference<View>> views) {
			super(activity, views);
		}

		@Override
		protected Boolean doInBackground(Map<String, String>... maps) {
			
			// With no app code or no tab id, no request is sent and the task yields false.
			String appCode = AppCore.getInstance().getCachingManager().getAppCode();
			
			if (TextUtils.isEmpty(appCode) || TextUtils.isEmpty(mTabId)) {
				return false;
			}
			
			// Example: app code abc, tab 12 and section 3 give
			// tab_accessed.php?app_code=abc&tab_id=12&cat_id=3.
			String url = String.format("tab_accessed.php?app_code=%s&tab_id=%s", appCode, mTabId);
			if (StringUtils.isNotEmpty(mCatId)) {
				url += String.format("&cat_id=%s", mCatId);
			}
			if (StringUtils.isNotEmpty(mItemId)) {
				url += String.format("&item_id=%s", mItemId);
			}
			String result = DataSource.getInstance().getData(url, true, maps);
			
			// parse result 
			if (StringUtils.isNotEmptyResponse(result)) {
				try {
					JSONObject outerObj = new JSONObject(result);
					
					// The task yields true only when the JSON has status 1. A missing status, any
					// other value or a parse error yields false.
					if (outerObj.has("status")) {
						int status = outerObj.getInt("status");
						if (status == 1) {
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
			
		}
		
		@Override
		protected void placeProgressBar() {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (activity == null) {
				return;
			}
			if (result) {
				
			} else {
				
			}
		}

		@Override
		protected void showProgress() {
			
		}

		@Override
		protected void hideProgress() {
			
		}
		
	}
	

	
	/**
	 * The fetcher must be set before onResume calls loadBackground. initSettingsData must run
	 * before the report because the report depends on mTabId.
	 */
	private void init() {
		mImageFetcher = AppCore.getInstance().getImageFetcherAccessor()
				.getImageFetcher();
		initSettingsData();
		
		if (mTabId != null) {
			if (isTabAccessReportEnabled()) {
				new TabAccessReportTask(CommonBackgroundFragmentActivity.this, new ArrayList<WeakReference<View>>()).execute();
			}
		}
	}

	protected void initSettingsData() {
		// With no intent, the ids and UI settings keep their previous values.
		Intent in = getIntent();
		if (in == null) {
			return;
		}
		mTabId = getIntent().getStringExtra("TAB_ID");
		mCatId = getIntent().getStringExtra("SECTION_ID");
		mItemId = getIntent().getStringExtra("ITEM_ID");
		// Settings are looked up by tab id, which is null when the TAB_ID extra is absent.
		mUISettings = AppCore.getInstance().getUiSettings(mTabId);
	}
	
	/**
	 * Both the large and xlarge screen size classes count as tablets.
	 */
	public boolean isTablet() {
		boolean isXLarge = (getResources().getConfiguration().screenLayout
			    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean isLarge = (getResources().getConfiguration().screenLayout
			    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		return isXLarge || isLarge;
	}
	
	/**
	 * Returns layout params for buttons with tablet support
	 */
	public LinearLayout.LayoutParams getButtonLayoutParams() {
		if (isTablet()) {
			int heightPx = getResources().getDimensionPixelSize(R.dimen.button_height);
			int marginPx = getResources().getDimensionPixelSize(R.dimen.common_padding_small2);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx);
			params.setMargins(marginPx, 0, marginPx, 0);
			return params;
		} else {
			int heightPx = getResources().getDimensionPixelSize(R.dimen.button_height);
			int marginPx = getResources().getDimensionPixelSize(R.dimen.common_padding_medium1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx);
			params.setMargins(marginPx, 0, marginPx, 0);
			return params;
		}
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

    public String getTabId() {
		return mTabId;
	}
    
    public String getCatId() {
		return mCatId;
	}
    
    public String getItemId() {
		return mItemId;
	}
    
    public UiSettings getUiSettings() {
		return mUISettings;
	}
    
    public void setUiSettings(UiSettings settings) {
    	mUISettings = settings;
    }
    
    /**
     * Campaign screens opened by openCampaign set this extra to the empty string.
     */
    public String getPageTitle() {
    	return getIntent().getStringExtra("TAB_LABEL");
    }
    
    @SuppressLint("NewApi") 
    public View getDecorView() {
    	if (getWindow() != null) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		return getWindow().getDecorView();
        	} else {
        		return getWindow().getDecorView();
        	}
    	}
    	return null;
    }
    
    @Override
	public View getBackgroundView() {
    	return getDecorView();
	}
    
    /**
     * Acts only on Lollipop and later, and only when the settings' background color is darker than
     * the limit. Null settings leave the status bar unchanged.
     */
    public void updateStatusBarColor() {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		
		if (mUISettings == null || ColorUtils.getColorBrightness(mUISettings.getBgColor()) >= STATUSBAR_WHITE_BRIGTNESS_LIMIT_VALUE) {
			return;
		}
		Window window = getWindow();
		
		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		
		// finally change the color
		window.setStatusBarColor(0x4c000000 | mUISettings.getBgColor());
    }
    
    /**
     * True when getBackgroundURL resolves a non-empty URL from the intent or the UI settings.
     */
    public boolean hasBackground() {
    	 return !TextUtils.isEmpty(getBackgroundURL());
    }

	@Override
	public String getBackgroundURL() {
		// First try to get BG from current intent data
		if (StringUtils.isEmpty(mBGUrl) && getIntent() != null) {
			mBGUrl = getIntent().getStringExtra("BG_URL_EXTRA");
		}
		// If background from intent not defined then trying to take it from UISettings
		if (StringUtils.isEmpty(mBGUrl) && mUISettings != null) {
			mBGUrl = mUISettings.getBgUrl();
		}
		return mBGUrl;
	}
	
	@Override
	public void setBackgroundURL(String url) {
		// A null or empty URL is ignored, so it never clears a URL already resolved. Writing the
		// value back to the intent extra keeps it for the next lookup.
		if (StringUtils.isNotEmpty(url) && getIntent() != null) {
			getIntent().putExtra("BG_URL_EXTRA", url);
			mBGUrl = url;
		}
	}

	@Override
	@SuppressLint("NewApi") 
	public void loadBackground() {
		View backgroundView = getBackgroundView();
		if (backgroundView != null) {
			String bgURL = getBackgroundURL();
			
			loadBackground(bgURL);
		}
	}
	
	/**
	 * Stores the URL and tints the status bar first. Then it either starts an async fetch, whose
	 * callback scales the bitmap and passes it to onBackgroundLoaded, or calls onBackgroundLoaded
	 * with a null bitmap so the plain color is applied.
	 */
	protected void loadBackground(String bgURL) {
		setBackgroundURL(bgURL);
		
		updateStatusBarColor();
		
		View backgroundView = getBackgroundView();
		if (backgroundView != null) {
			if (StringUtils.isNotEmpty(bgURL)) {
				// Skips reloading the image already on screen, so onResume does not refetch it;
				// a rotation clears mIsBackgroundLoaded so the image is rescaled.
				if (bgURL.equals(mLastBGUrl) && mIsBackgroundLoaded) {
					return;
				}

				// Until a background has been applied, the settings' color shows behind the image
				// while it loads.
				if (!mIsBackgroundLoaded) {
					if (backgroundImageView != null) {
						ViewUtils.setRootBgColor(backgroundImageView, mUISettings);
					} else {
						ViewUtils.setRootBgColor(backgroundView, mUISettings);
					}
				}
				ImageLoadParams params = new ImageLoadParams();
				params.setView(backgroundView);
				params.setLoadCallback(new DefaultImageLoadCallback(this) {

					@Override
					public void onImageLoaded(String bgURL, Bitmap bgBitmap, View view) {
						// With no bitmap, nothing is applied and mIsBackgroundLoaded stays false.
						if (bgBitmap == null) {
							return;
						}
						// Scaled to the width and height that defineDeviceParams stored.
						Bitmap scaledBitmap = BitmapUtils.getScaledBitmap(bgBitmap, AppCore.getInstance().getDeviceWidth(), AppCore.getInstance().getDeviceHeight());
						onBackgroundLoaded(bgURL, scaledBitmap);
					}

					@Override
					public void onClearImage(String uri, View view) {
						// Once a background is on screen, the fetcher's clear request is ignored,
						// so the old image stays until the new one arrives.
						if (!mIsBackgroundLoaded) {
							super.onClearImage(uri, view);
						}
					}
				});
				params.setTint(null);
				params.setUrl(bgURL);
				params.setSettings(mUISettings);
				// For the decor view, the fetcher gets the device size explicitly along with image
				// type 0; any other view gets only image type 6.
				if (backgroundView == getDecorView()) {
					params.setWidth(AppCore.getInstance().getDeviceWidth());
					params.setHeight(AppCore.getInstance().getDeviceHeight());
					params.setImageType(0);
				} else {
					params.setImageType(6);
				}
				params.setImageScaleType(AppCore.getInstance().getAppSettings().getScaleType());
				mImageFetcher.loadImage(params);
			} else {
				onBackgroundLoaded(bgURL, null);
			}
		} else {
			onBackgroundLoaded(bgURL, null);
		}
	}
	

	@Override
	public void onBackgroundLoaded(final String bgURL, final Bitmap bgBitmap) {
		// A result whose URL no longer matches the current one is dropped, unless either URL is
		// null. Before the comparison, each "https" in the current URL becomes "http", so the http
		// form of the current URL counts as a match.
		String currentBgUrl = getBackgroundURL();
		if (currentBgUrl != null) {
			currentBgUrl = currentBgUrl.replaceAll("https", "http");
		}
		if (!TextUtils.equals(bgURL, currentBgUrl) && bgURL != null && currentBgUrl != null) {
			return;
		}
		if (mIsBackgroundLoaded) {
			// The same URL is already applied, so there is nothing to redraw.
			if (TextUtils.equals(bgURL, mLastBGUrl)) {
				return;
			}
		}
		// Views are changed on the UI thread; runOnUiThread runs the task at once if called from
		// that thread.
		runOnUiThread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					// Apply theme color picker
					if (bgBitmap != null) {
						if (mUISettings != null && mUISettings.getBgColor() != null) {
							// Recolors the bitmap in place with the settings' background color
							// before it is shown.
							BitmapUtils.replacePixels(bgBitmap, mUISettings.getBgColor());
						}
						
						if (backgroundImageView != null) {
							backgroundImageView.setImageBitmap(bgBitmap);
							// mLastBGUrl changes only when a bitmap is shown; the color fallback
							// leaves it as it was.
							mLastBGUrl = bgURL;
						} else {
							View bgView = getBackgroundView();
							if (bgView != null) {
								bgView.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
								mLastBGUrl = bgURL;
							}
						}
						
					} else {
						ViewUtils.setRootBgColor(getBackgroundView(), mUISettings);
					}
					// Set for both the bitmap and the color fallback. An exception thrown earlier
					// leaves it false, so the next load tries again.
					mIsBackgroundLoaded = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Shows progress dialog with the flag which prevents progress dialog's hide 
	 */
	public void showPersistentProgress() {
		// The flag is set before the dialog shows, so hideProgress calls from onPause or from
		// tasks leave it visible.
		persistentProgressDialog = true;
		showProgress();
	}
	
	/**
	 * Shows progress dialog 
	 */
	public void showProgress() {
		try {
			// One dialog is created lazily and then reused. Exceptions while showing it are only
			// logged.
			if (mProgressDialog == null) {
				mProgressDialog = new BZProgressDialog(this);
			}
			mProgressDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Hide persistent progress dialog 
	 */
	public void hidePersistentProgress() {
		persistentProgressDialog = false;
		hideProgress();
	}
	
	/**
	 * Hide progress dialog when it is visible only
	 */
	public void hideProgress() {
		try {
			// Dismisses only a dialog that is visible and not persistent.
			if (mProgressDialog != null && mProgressDialog.isShowing() && !persistentProgressDialog) {
				mProgressDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void openChoosePhotoDialog(final Fragment fragment, 
										final Runnable takePhotoRunnable, 
										final Runnable takeVideoRunnable) {
		// The dialog is cancelable and has no cancel action.
		openChoosePhotoDialog(fragment, takePhotoRunnable, takeVideoRunnable, null, true);
	}
	
	public void openChoosePhotoDialog(final Fragment fragment, 
			final Runnable takePhotoRunnable, 
			final Runnable takeVideoRunnable,
			final Runnable cancelRunnable,
			final boolean cancealble) {
		
		// The cancel runnable and the cancelable flag are not stored, so a dialog reopened after a
		// permission grant is cancelable and has no cancel action.
		mTakeMediaFragment = fragment;
		mTakePhotoRunnable = takePhotoRunnable;
		mTakeVideoRunnable = takeVideoRunnable;
		// Create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = ViewUtils.loadLayout(this, R.layout.email_photo_dialog);
		builder.setView(view);
		builder.setCancelable(cancealble);
		final AlertDialog dialog = builder.create();
		Button takePhoto = (Button)view.findViewById(R.id.take_photo_button);
		Button takeVideo = (Button)view.findViewById(R.id.take_video_button);
		Button chooseFromLibrary = (Button)view.findViewById(R.id.choose_image_from_library_button);
		Button chooseVideoFromLibrary = (Button)view.findViewById(R.id.choose_video_from_library_button);
		Button cancel = (Button)view.findViewById(R.id.email_photo_cancel);
		
		takePhoto.setText(getString(R.string.take_photo));
		takeVideo.setText(getString(R.string.take_video));
		chooseFromLibrary.setText(getString(R.string.choose_image_from_library));
		chooseVideoFromLibrary.setText(getString(R.string.choose_video_from_library));
		cancel.setText(getString(R.string.cancel));
		
		// A null runnable hides both its camera button and the matching library button. For
		// example, a photo runnable with a null video runnable shows only the two image buttons.
		if (takePhotoRunnable != null) {
			takePhoto.setVisibility(View.VISIBLE);
			takePhoto.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Without camera permission, the permission is requested with code 1 and the
					// runnable does not run; onRequestPermissionsResult then reopens this dialog.
					if(checkCameraPermission(true))
						takePhotoRunnable.run();
				}
			});
			chooseFromLibrary.setVisibility(View.VISIBLE);
		} else {
			takePhoto.setVisibility(View.GONE);
			chooseFromLibrary.setVisibility(View.GONE);
		}
		
		if (takeVideoRunnable != null) {
			takeVideo.setVisibility(View.VISIBLE);
			takeVideo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(checkCameraPermission(true))
						takeVideoRunnable.run();
				}
			});
			chooseVideoFromLibrary.setVisibility(View.VISIBLE);
		} else {
			takeVideo.setVisibility(View.GONE);
			chooseVideoFromLibrary.setVisibility(View.GONE);
		}
		
		chooseFromLibrary.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The library picker opens at once if storage permission is held, otherwise
				// through mStorageRunnable after the grant.
				checkStoragePermission(true, new Runnable() {
					
					@Override
					public void run() {
						// Request code 4 is used for images and 5 for videos. The result goes to
						// the fragment when one was given.
						chooseFromLibrary(CommonBackgroundFragmentActivity.this, fragment, "image/*" , 4);
					}
				});
			}
		});
		
		chooseVideoFromLibrary.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				checkStoragePermission(true, new Runnable() {
					
					@Override
					public void run() {
						chooseFromLibrary(CommonBackgroundFragmentActivity.this, fragment, "video/*" , 5);
					}
				});
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cancelRunnable runs only from this button. Closing the dialog with back or an
				// outside touch does not run it.
				if (dialog.isShowing()) {
					dialog.dismiss();
					if (cancelRunnable != null) {
						cancelRunnable.run();
					}
				}
			}
		});
		dialog.show();
		
	}
	
	@SuppressLint("NewApi") 
	private void chooseFromLibrary(Activity activity, Fragment fragment, String mediaType, int requestCode) {
		Intent i;
		// Before KitKat the chooser uses ACTION_GET_CONTENT. From KitKat on it uses
		// ACTION_OPEN_DOCUMENT, limited to openable items of the one MIME type.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			i = new Intent (Intent.ACTION_GET_CONTENT);
			i.setType(mediaType);
		} else {
			i = new Intent (Intent.ACTION_OPEN_DOCUMENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			String[] mimetypes = {mediaType};
			i.setType(mediaType);
			i.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
		}
		if (fragment != null) {
			fragment.startActivityForResult(Intent.createChooser(i, activity.getString(R.string.choose_from_library)), requestCode);
		} else {
			activity.startActivityForResult(Intent.createChooser(i, activity.getString(R.string.choose_from_library)), requestCode);
		}
	}
	
	protected void openCampaign(String url) {
		// No new campaign screen opens while one is already active.
		if (AppCore.getInstance().isCampaignScreenActive()) {
			return;
		}
		// The campaign opens as a single web view screen with the native browser and printing
		// turned off, no tab id and an empty title.
		Intent in = new Intent(this, ActivitySelector.getActivityClass("WEB_VIEW_SINGLE_FRAGMENT"));
		in.putExtra("URL", url);
		in.putExtra("TAB_FRAGMENT", "WEB_VIEW_SINGLE_FRAGMENT");
		in.putExtra("TAB_ID", NO_TAB_DEFINED);
		in.putExtra("TAB_LABEL", "");
		in.putExtra("USE_NATIVE_BROWSER", false);
		in.putExtra("ALLOW_PRINTING", false);
		in.putExtra("IS_CAMPAIGN", true);
		startActivity(in);
	}
	
	/**
	 * Reads and clears the background flag on every call, even when campaign review is disabled,
	 * so a later resume does not count as a return from background.
	 */
	protected void checkCampaignOnResume() {
		
		boolean isFromBackground = AppCore.getInstance().isAppInBackground();
		AppCore.getInstance().setAppInBackground(false);
		
		if (!isCampaignReviewEnabled()) {
			return;
		}
		
		// Runs on a pending one-shot request, or on a return from background when the app settings
		// enable it. The one-shot flag is cleared before the check starts.
		if (AppCore.getInstance().isCheckCampaignOnResume() ||
				(isFromBackground && AppCore.getInstance().getAppSettings().isCheckCampaignOnResume())) {
			AppCore.getInstance().setCheckCampaignOnResume(false);
			checkCampaign();
		}
	}
	
	public void checkCampaignOnReedeem() {
		if (!isCampaignReviewEnabled()) {
			return;
		}
		checkCampaign();
	}
	
	protected void checkCampaign() {
		if (AppCore.getInstance().isCampaignScreenActive()) {
			return;
		}
		// CheckCampaignTask shows the shared progress dialog while it fetches.
		new CheckCampaignTask(this, new ArrayList<WeakReference<View>>()).execute();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 comes from checkCameraPermission; if camera permission is now granted, the
		// chooser reopens. Codes 8 and 9 re-check storage and call permission without asking again
		// and run the stored runnable if it is granted.
		if(requestCode == 1){
			if(checkCameraPermission(false))
				openChoosePhotoDialog(mTakeMediaFragment, mTakePhotoRunnable, mTakeVideoRunnable);
		}else if(requestCode == 8){
			checkStoragePermission(false,mStorageRunnable);
		}else if(requestCode == 9){
			checkCallPermission(false,mCallRunnable);
		}
		// Every result is passed on to all attached fragments, including the codes handled above.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments != null){
			for(Fragment fragment : fragments){
				fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Returns whether camera permission is held. With request set to true, it also asks for the
	 * permission with code 1.
	 */
	private boolean checkCameraPermission(boolean request){
		if(!PermissionsManager.get().isCameraGranted()){
			if(request)
				PermissionsManager.get().requestPermission(this, 1, Manifest.permission.CAMERA);
			return false;
		}
		return true;
	}

	/**
	 * Runs the runnable at once when storage permission is held. Otherwise it stores the runnable
	 * only if a request is made. Returns whether the permission was held.
	 */
	private boolean checkStoragePermission(boolean request, Runnable runnable){
		if(!PermissionsManager.get().isStorageGranted()){
			if(request){
				PermissionsManager.get().requestStoragePermission(this);
				mStorageRunnable = runnable;
			}
			return false;
		}
		runnable.run();
		return true;
	}

	/**
	 * Same pattern as checkStoragePermission, for the calling permission, but public so subclasses
	 * and fragments can use it.
	 */
	public boolean checkCallPermission(boolean request, Runnable runnable){
		if(!PermissionsManager.get().isCallingGranted()){
			if(request) {
				PermissionsManager.get().requestCallingPermission(this);
				mCallRunnable = runnable;
			}
			return false;
		}
		runnable.run();
		return true;
	}

	protected void registerPushReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("message_action_update_message_list");
		intentFilter.addAction("message_action_check_campaign");
		// Registered as not exported, so broadcasts from other apps do not reach it.
		ContextCompat.registerReceiver(this, mPushReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	protected void unregisterPushReciver() {
		// Must follow registerPushReceiver, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mPushReceiver);
	}
	
	protected void handlePushFromIntent(Intent intent) {
		if (!AppCore.getInstance().isAppRunning()) {
			return;
		}
		
		// A pushed message either opens its linked tab or, when flagged, opens the messages tab.
		BZMessageEntity message = (BZMessageEntity)intent.getSerializableExtra("RICH_PUSH_PROPERTY");
		boolean openMessageTab = intent.getBooleanExtra("OPEN_MESSAGE_TAB_PROPERTY", false);
		if (openMessageTab) {
			// Updates the message count in the user stats when the push asks to open the messages
			// tab.
			UserStatsProfile.getInstance(getApplicationContext()).updateNumberOfMessages();
		}
		// The message is used only if its tab is active or it carries a URL. Otherwise control
		// falls through to the messages tab branch.
		if (message != null && (TabsManager.getInstance().isActiveTab(message.getTabId()) 
				|| StringUtils.isNotEmpty(message.getUrl()))) {
			// Saved as read. A storage failure is logged and does not stop the navigation.
			message.setIsNew(false);
			try {
				BZMessageDatabase.getInstance().updateMessage(message);
			} catch (StorageException e) {
				e.printStackTrace();
			}
			// Open the linked tab unless the messages screen already shows it
			if(!TextUtils.equals(message.getTabId(), AppCore.getInstance()
					.getAppSettings().getMessageLinkedTab()) || !AppCore.getInstance().isMessagesScreenActive()) {
				TabUtils.openLinkedTab(this, message);
			}
		} else if (openMessageTab && !AppCore.getInstance().isMessagesScreenActive()) {
			// The messages tab is opened with a flag marking that it came from a notification,
			// unless the messages screen is already showing.
			Bundle bundle = new Bundle();
			bundle.putBoolean("OPEN_PAGE_FROM_NOTIFICATION", true);
			TabUtils.openSpecialTab(this, "messagesviewcontroller", 
					AppCore.getInstance().getAppSettings().getMessagesTab().getLabel(), bundle);
		}
	}
	
	/**
	 * Fetches a campaign review URL and opens it in onPostExecute, with the progress dialog shown
	 * while the request runs.
	 */
	private class CheckCampaignTask extends UnModalAsyncTask<Map<String, String>, Void, String> {
		
		public CheckCampaignTask(CommonBackgroundFragmentActivity activity, List<WeakReference<View>> views) {
			super(activity, views);
		}

		@Override
		protected String doInBackground(Map<String, String>... maps) {
			
			String result = DataSource.getInstance().getData("campaigns/campaign_review_check.php?", true, maps);
			
			// parse result 
			if (StringUtils.isNotEmptyResponse(result)) {
				try {
					JSONArray arr = new JSONArray(result);
					String url = null;
					// Only the first element's campaignReviewUrl is used. An empty array returns
					// null, and a missing key throws, is logged and returns null.
					if (arr.length() > 0) {
						JSONObject obj = arr.getJSONObject(0);
						url = obj.getString("campaignReviewUrl");
					}
					return url;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
			
		}

		@Override
		protected void placeProgressBar() {
			if (activity == null) {
				return;
			}
			activity.showProgress();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no URL, no campaign screen opens.
			if (activity == null || result == null) {
				return;
			}
			openCampaign(result);
		}

		@Override
		protected void showProgress() {
			if (activity == null) {
				return;
			}
			activity.showProgress();
		}

		@Override
		protected void hideProgress() {
			if (activity == null) {
				return;
			}
			activity.hideProgress();
		}
	}
	
	/**
	 * Subclasses override this to turn campaign checks off; the default enables them.
	 */
	protected boolean isCampaignReviewEnabled() {
		return true;
	}
	
	/**
	 * Subclasses override this to stop init from sending the tab access report.
	 */
	protected boolean isTabAccessReportEnabled() {
		return true;
	}
}
