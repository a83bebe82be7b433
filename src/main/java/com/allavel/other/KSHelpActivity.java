/*
 * Reads the same "ksAppInfo" KSApp extra as the about screen but shows only its icon and name
 * above the help layout's text.
 */
package com.allavel.other;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.R;
import com.allavel.ksfamily.KSApp;

/**
 * Shows the handed app's icon and name above the help text.
 */
public class KSHelpActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kshelp_activity);
		// A KSApp must be supplied under this key, and its icon field must be a drawable resource
		// id.
		KSApp ksApp = (KSApp) getIntent().getSerializableExtra("ksAppInfo");
		((ImageView) findViewById(R.id.ksapp_icon)).setImageResource(ksApp.getAppicon());
		((TextView) findViewById(R.id.ksapp_name)).setText(ksApp.getAppname());
	}
}
