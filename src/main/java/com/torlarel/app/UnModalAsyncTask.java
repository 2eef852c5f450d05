/*
 * Base for background tasks that show their own progress indicator. Before the work starts, it
 * places the indicator and then shows it; when the result arrives on the main thread, it hides it.
 * Subclasses decide where the indicator goes and how it appears.
 */
package com.torlarel.app;

import android.os.AsyncTask;
import android.view.View;

import com.torlarel.common.activities.CommonBackgroundFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A task that shows its own progress, placed by the subclass, while it runs.
 */
public abstract class UnModalAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	/**
	 * The screen the subclass draws its progress on; it is held strongly for the task's lifetime.
	 */
	protected CommonBackgroundFragmentActivity activity;
	
	public UnModalAsyncTask(CommonBackgroundFragmentActivity activity, List<WeakReference<View>> views) {
		this.activity = activity;
	}
	
	protected abstract void placeProgressBar();
	
	protected abstract void showProgress();
	
	protected abstract void hideProgress();
	
	@Override
	protected void onPreExecute() {
		// Placement comes first so that showProgress has a positioned view to reveal.
		placeProgressBar();
		showProgress();
	}
	
	@Override
	protected void onPostExecute(Result result) {
		hideProgress();
	}
}
