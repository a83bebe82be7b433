/*
 * Screen that only inflates its layout. Unlike the tab screens, it sets up no navigation bar.
 */
package com.allavel.ksfamily;

import android.app.Activity;
import android.os.Bundle;

import com.allavel.R;

/**
 * The family of apps screen.
 */
public class KSFamilyListActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksfamily_activity);
	}
}
