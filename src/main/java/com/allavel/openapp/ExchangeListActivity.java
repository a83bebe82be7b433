/*
 * Recommended-apps screen that only inflates its layout, with no navigation bar.
 */
package com.allavel.openapp;

import android.app.Activity;
import android.os.Bundle;

import com.allavel.R;

/**
 * The recommended apps screen.
 */
public class ExchangeListActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangelist_activity);
	}
}
