/*
 * Stand-in for the ad SDK's banner view, which is not rebuilt: it fetches and shows no ads, only a
 * plain grey placeholder with the word "广告" where the banner goes.
 */
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdWhirlLayout extends RelativeLayout {
	/**
	 * The key is ignored here, whereas AdWhirl's banner uses it to fetch its ad setup.
	 */
	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		TextView placeholder = new TextView(activity);
		placeholder.setText("广告");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.BLACK);
		placeholder.setBackgroundColor(Color.LTGRAY);
		placeholder.setMinHeight((int) (40 * activity.getResources().getDisplayMetrics().density));
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
