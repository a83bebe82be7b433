/*
 * Downloads tab: it inflates its layout and wires the shared bottom navigation bar, with no other
 * logic.
 */
package com.allavel.openapp;

import android.app.Activity;
import android.os.Bundle;

import com.allavel.R;

/**
 * The downloads tab. There are no download tasks, so its layout says so.
 */
public class DownloadServiceActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadservice_activity);
		NavigationBar.setup(this);
	}
}
