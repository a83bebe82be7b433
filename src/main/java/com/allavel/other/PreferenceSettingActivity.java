/*
 * Settings screen built from a preference XML resource through the deprecated PreferenceActivity
 * API.
 */
package com.allavel.other;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.allavel.R;

/**
 * The system settings.
 */
public class PreferenceSettingActivity extends PreferenceActivity {
	/**
	 * Silences the deprecation warning for addPreferencesFromResource, which the framework
	 * deprecated in favour of fragments.
	 */
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencesetting_activity);
	}
}
