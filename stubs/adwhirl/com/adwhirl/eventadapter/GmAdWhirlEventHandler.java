/*
 * Stand-in for the ad SDK's event handler, which is not rebuilt: it is attached to a banner and
 * receives no ad events, as the stand-in banner shows no ads.
 */
package com.adwhirl.eventadapter;

import android.app.Activity;

import com.adwhirl.AdWhirlLayout;

public class GmAdWhirlEventHandler {
	public GmAdWhirlEventHandler(AdWhirlLayout adWhirlLayout, Activity activity) {
	}
}
