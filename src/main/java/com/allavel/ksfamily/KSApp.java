/*
 * Serializable holder of an app's display and version details. Screens pass it as an intent extra,
 * and the help and about screens read it back through its getters.
 */
package com.allavel.ksfamily;

import java.io.Serializable;

/**
 * An app of the family, handed to the help and about screens.
 */
public class KSApp implements Serializable {
	/**
	 * Pinned so that an instance written into an intent reads back into this class.
	 */
	private static final long serialVersionUID = 1L;
	private String appname;
	/**
	 * Drawable resource id, passed straight to setImageResource by the screens.
	 */
	private int appicon;
	private String partner;
	private String description;
	/**
	 * The about screen sets this as text. It is not opened as a link by the shown code.
	 */
	private String downloadurl;
	private String packagename;
	private String versionname;
	private int versioncode;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public int getAppicon() {
		return appicon;
	}

	public void setAppicon(int appicon) {
		this.appicon = appicon;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}
}
