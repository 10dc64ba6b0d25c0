/*
 * Keeps one SharedPreferences handle for the whole app. init must run before isPaidUser, or
 * preferences is still null and the read throws a NullPointerException.
 */
package com.ixvofen.booooly.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings. The paid flag is written only by PayManager.setPaid, after a purchase.
 */
public class PreferenceManager {
	static final String PREFERENCES = "booooly";
	static final String KEY_PAID = "paid";

	private static PreferenceManager _inst = null;

	private SharedPreferences preferences;

	public static PreferenceManager getInstance() {
		if (_inst == null) {
			_inst = new PreferenceManager();
		}
		return _inst;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public boolean isPaidUser() {
		// Defaults to false, so a player with no stored flag counts as unpaid.
		return preferences.getBoolean(KEY_PAID, false);
	}
}
