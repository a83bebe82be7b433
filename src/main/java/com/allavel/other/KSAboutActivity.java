/*
 * Reads a KSApp from the "ksAppInfo" extra and fills the about layout. The version and partner are
 * each prefixed with a localised label.
 */
package com.allavel.other;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.R;
import com.allavel.ksfamily.KSApp;

/**
 * Shows the handed app: icon, name, version, partner, description and where to download it.
 */
public class KSAboutActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksabout_activity);
		// Callers must put a KSApp under this key; without one, the next line throws a
		// NullPointerException.
		KSApp ksApp = (KSApp) getIntent().getSerializableExtra("ksAppInfo");
		((ImageView) findViewById(R.id.ksapp_icon)).setImageResource(ksApp.getAppicon());
		((TextView) findViewById(R.id.ksapp_name)).setText(ksApp.getAppname());
		((TextView) findViewById(R.id.ksapp_versionname)).setText(getString(R.string.versionname_text) + ksApp.getVersionname());
		((TextView) findViewById(R.id.ksapp_invitecode_label)).setText(getString(R.string.ksapp_partner_label) + ksApp.getPartner());
		((TextView) findViewById(R.id.ksapp_description)).setText(ksApp.getDescription());
		((TextView) findViewById(R.id.url)).setText(ksApp.getDownloadurl());
	}
}
