/*
 * Counters for the user kept in a private SharedPreferences file.
 */
package com.torlarel.common.social.stats;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's counters, kept in the app's SharedPreferences.
 */
public class UserStatsProfile {
	
	public static final String PREFS_NAME = "user_stats";
	
	public static final String NUMBER_OF_MESSAGES = "number_of_messages";
	
	private SharedPreferences mPrefs;
	
	private UserStatsProfile(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Each call makes a new object, but every one reads and writes the same preferences file.
	 */
	public static UserStatsProfile getInstance(Context context) {
		return new UserStatsProfile(context);
	}
	
	public void updateNumberOfMessages() {
		// Reads, adds one, then writes; the first call stores 1. apply() saves asynchronously, so
		// two concurrent callers can lose a count.
		mPrefs.edit().putInt(NUMBER_OF_MESSAGES, mPrefs.getInt(NUMBER_OF_MESSAGES, 0) + 1).apply();
	}
}
