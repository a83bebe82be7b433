/*
 * Entry screen that does one of two things: it forwards a search to the ranking list, or it shows
 * the index layout with the bottom navigation bar.
 */
package com.allavel.openapp;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.allavel.R;
import com.allavel.common.Log;

/**
 * The index screen and the app's searchable activity: a search opens the results in the ranking
 * list.
 */
public class AssetListActivity extends Activity {
	private static String TAG = "AssetListActivity";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if (Intent.ACTION_SEARCH.equals(i.getAction())) {
			String query = i.getStringExtra(SearchManager.QUERY);
			Log.v(TAG, "searching " + query);
			Intent intent = new Intent();
			intent.setClass(this, RankingListActivity.class);
			// The search URL already ends in the keyword parameter, so the encoded query is
			// appended directly. The list screen loads whatever URL arrives in "listurl".
			intent.putExtra("listurl", InterfaceConstants.SEARCHSERVICEURL + Uri.encode(query));
			startActivity(intent);
			// This instance only forwards. Finishing it means it shows nothing, and the return
			// skips setting up the layout.
			finish();
			return;
		}
		setContentView(R.layout.assetlist_activity);
		NavigationBar.setup(this);
		NavigationBar.checkUpdate(this);
	}
}
