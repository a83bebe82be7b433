/*
 * Stand-in for the ad SDK's table of ad keys, which is not rebuilt: it makes the banner key from
 * the package name, as no ad account stands behind the stand-in banner.
 */
package com.adwhirl.eventadapter;

public class KuaishouAdapterData {
	public static String getAdwhirlID(String packageName) {
		return "adwhirl-" + packageName;
	}
}
