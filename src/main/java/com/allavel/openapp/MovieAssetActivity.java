/*
 * Asset detail screen shared with its episode subclass. It picks the layout by runtime type and
 * shows the key and type extras as plain text.
 */
package com.allavel.openapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.allavel.R;

/**
 * An asset's screen, opened from a list row with the asset's key and type.
 */
public class MovieAssetActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instanceof check lets the subclass reuse this onCreate unchanged. A missing extra
		// gives setText null, which leaves the view empty.
		setContentView(this instanceof EpisodeAssetActivity ? R.layout.episodeasset_activity
				: R.layout.movieasset_activity);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("assetKey"));
		((TextView) findViewById(R.id.assetCategory)).setText(getIntent().getStringExtra("assetType"));
	}
}
